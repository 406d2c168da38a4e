/*
 * Sends feedback from the settings screen's view row to a local GreenMail SMTP server and checks
 * what arrives. With only a body, the send button must show the title prompt as a toast and send
 * nothing. With both a subject and a body, a second toast reports success and exactly one message
 * with that subject and body is received.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionViewActivityTest {

	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Test
	public void feedbackIsMailedAndAnEmptySubjectIsRefused() throws Exception {
		// Registers with GreenMail the login and password that the sending account uses.
		mail.setUser("mailuser", "mailuser", "PASSWORD_PLACEHOLDER");
		FunctionSetActivity set = Robolectric.setupActivity(FunctionSetActivity.class);
		set.findViewById(R.id.relative_function_view).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		FunctionViewActivity view = Robolectric.buildActivity(FunctionViewActivity.class, intent).setup().get();

		AppTestSupport.setText(view, R.id.edittext_emailbody, "没有主题");
		view.findViewById(R.id.button_function_view_sendemail).performClick();
		// Comparing against getString keeps the check independent of the device language.
		assertEquals(view.getString(R.string.edit_emailtitle), ShadowToast.getTextOfLatestToast());
		assertEquals(0, mail.getReceivedMessages().length);

		AppTestSupport.setText(view, R.id.edittext_function_view_emailtitle, "意见反馈");
		AppTestSupport.setText(view, R.id.edittext_emailbody, "首页刷新太慢");
		view.findViewById(R.id.button_function_view_sendemail).performClick();
		// The click does not wait for the mail: it is sent off the main thread.
		assertEquals(1, ShadowToast.shownToastCount());
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(view.getString(R.string.sendemailsuccess), ShadowToast.getTextOfLatestToast());
		// Waits up to 5000 ms for one message before reading it.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertEquals(1, mail.getReceivedMessages().length);
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals("意见反馈", sent.getSubject());
		// The body is read from the raw stream and decoded with the default charset, so this
		// comparison passes only for a plain single-part body.
		assertEquals("首页刷新太慢", new String(sent.getInputStream().readAllBytes()));
		assertEquals("feedback@mail.example", sent.getAllRecipients()[0].toString());
	}
}
