package com.teltario.api.product;

import com.teltario.api.request.ApiRequest;

/**
 * The signed-in member's registered products, into MyGlobalVars.myProducts (LoginApi serves it).
 */
public class MyProductListRequest extends ApiRequest {
	public MyProductListRequest() {
		super(null);
	}
}
