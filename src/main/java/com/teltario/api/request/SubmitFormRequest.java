package com.teltario.api.request;

import java.util.HashMap;

/**
 * A filled-in market-event sign-up form (field name -> value, with ActivityId): {status, data:
 * message}.
 */
public class SubmitFormRequest extends ApiRequest {
	public SubmitFormRequest(HashMap<String, String> form) {
		super(EVENT + "register");
		params.putAll(form);
	}
}
