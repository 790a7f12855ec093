package com.teltario.api.request;

/**
 * A web page url signed in with the member's ticket.
 */
public class SsoRequest extends ApiRequest {
	public SsoRequest(String url) {
		super(null, "url", url);
	}
}
