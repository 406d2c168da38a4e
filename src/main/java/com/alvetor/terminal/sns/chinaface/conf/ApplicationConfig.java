package com.alvetor.terminal.sns.chinaface.conf;

import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;

/**
 * Where the server lives: the system property chinaface.baseurl, by default the HOST's mobile
 * folder. The base URL ends with a slash.
 */
public class ApplicationConfig {

	/**
	 * One shared instance, created when the class loads, so getInstance needs no locking.
	 */
	private static final ApplicationConfig instance = new ApplicationConfig();

	public static ApplicationConfig getInstance() {
		return instance;
	}

	/**
	 * The property is read on every call, so setting it later takes effect on the next request.
	 */
	public String getBaseUrl() {
		return System.getProperty("chinaface.baseurl", "http://" + ApplicationConstant.HOST + "/mobile/");
	}
}
