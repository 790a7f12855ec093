package com.teltario.api.request;

import core.base.app.settings.AppSettings;

/**
 * Whether the app's region has a survey to remind of: {code, data: {notification}}.
 */
public class SurveyRequest extends ApiRequest {
	public SurveyRequest() {
		super("https://api.vendor.example/app/survey", "session", String.valueOf(AppSettings.getSession()),
				"locale", AppSettings.getCurrentLocale().toString());
	}
}
