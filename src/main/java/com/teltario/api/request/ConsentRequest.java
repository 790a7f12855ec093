package com.teltario.api.request;

import core.base.app.settings.AppSettings;

/**
 * The privacy policy was answered: stored with the app's session, with whether the user wants
 * news. The reply is {code}.
 */
public class ConsentRequest extends ApiRequest {
	public ConsentRequest(boolean receiveNews) {
		super("https://api.vendor.example/app/consent", "session", String.valueOf(AppSettings.getSession()),
				"receive", receiveNews ? "1" : "0");
	}
}
