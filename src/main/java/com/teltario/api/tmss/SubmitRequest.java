package com.teltario.api.tmss;

import com.teltario.api.request.ApiRequest;

import java.util.HashMap;

/**
 * A technical support request, which opens a support case: {StatusCode ("1" ok), Message (the
 * case id, or the error text)}.
 */
public class SubmitRequest extends ApiRequest {
	public SubmitRequest(HashMap<String, String> form) {
		super(SUPPORT + "CreTechserv");
		params.putAll(form);
	}
}
