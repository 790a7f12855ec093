package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The signed-in member's registered products, into MyGlobalVars.myProducts (LoginApi serves it).
 */
public class ProductListRequest extends ApiRequest {
	public ProductListRequest() {
		super(null);
	}
}
