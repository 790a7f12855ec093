package com.teltario.api.request;

/**
 * The sign-up form of a market event for a serial number: {status, data: [form fields]}, or
 * status != 0 and the reason in data.
 */
public class MarketEventSerialRequest extends ApiRequest {
	public MarketEventSerialRequest(String activityId, String serialNo) {
		super(EVENT + "form", "ActivityId", activityId, "sn", serialNo);
	}
}
