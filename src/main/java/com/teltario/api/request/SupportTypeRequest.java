package com.teltario.api.request;

/**
 * The kinds of support offered for a product model. Reply [{id, name, description}], empty for a
 * model the support site does not know.
 */
public class SupportTypeRequest extends ApiRequest {
	public SupportTypeRequest(String model) {
		super(SUPPORT + "SupportTypes", "model", model);
	}
}
