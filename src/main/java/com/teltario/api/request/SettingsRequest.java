package com.teltario.api.request;

/**
 * The app settings: device-insurance models and the regions offering it.
 */
public class SettingsRequest extends ApiRequest {
	public SettingsRequest() {
		super(CONFIG + "settings");
	}
}
