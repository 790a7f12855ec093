package com.teltario.api.request;

/**
 * The open market events, all or those a serial number may join: {status, data: [{id, menu,
 * img, title, action_date}]}.
 */
public class ActivityListRequest extends ApiRequest {
	public ActivityListRequest(String type, String page, String serialNo) {
		super(EVENT + "activities", "type", type, "page", page, "sn", serialNo == null ? "" : serialNo);
	}
}
