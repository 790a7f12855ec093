package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * The profession options: a list of ProfessionItem.
 */
public class ProfessionListRequest extends ApiRequest {
	public ProfessionListRequest() {
		super(null);
	}
}
