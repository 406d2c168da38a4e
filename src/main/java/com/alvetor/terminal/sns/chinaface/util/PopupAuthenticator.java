/*
 * Supplies a fixed user name and password whenever a javax.mail session asks this authenticator
 * for SMTP credentials.
 */
package com.alvetor.terminal.sns.chinaface.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The feedback mail's SMTP account.
 */
public class PopupAuthenticator extends Authenticator {

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication("mailuser", "PASSWORD_PLACEHOLDER");
	}
}
