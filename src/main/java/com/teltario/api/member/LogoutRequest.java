package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * Ends the session of the current ticket.
 */
public class LogoutRequest extends ApiRequest {
	public LogoutRequest() {
		super(MEMBER + "member/logout");
	}
}
