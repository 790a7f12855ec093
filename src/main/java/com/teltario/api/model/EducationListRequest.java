package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

/**
 * The education options: a list of EducationItem.
 */
public class EducationListRequest extends ApiRequest {
	public EducationListRequest() {
		super(null);
	}
}
