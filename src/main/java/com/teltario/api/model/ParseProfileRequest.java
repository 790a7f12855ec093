package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * The profile of a ticket's member, with the app's key names (FirstName, Cus_id ...).
 */
public class ParseProfileRequest extends ApiRequest {
	public ParseProfileRequest(String ticket) {
		super(null, "ticket", ticket);
	}
}
