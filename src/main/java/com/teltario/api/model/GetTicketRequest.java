package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * A new ticket for the signed-in member.
 */
public class GetTicketRequest extends ApiRequest {
	public GetTicketRequest() {
		super(MEMBER + "member/ticket");
	}
}
