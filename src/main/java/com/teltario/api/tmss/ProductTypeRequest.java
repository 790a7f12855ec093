package com.teltario.api.tmss;

import com.teltario.api.request.ApiRequest;

/**
 * The product types of the support forms, or the models of one type: a JSON array of {gname
 * (the name shown), en_gname (the English name the forms send)}.
 */
public class ProductTypeRequest extends ApiRequest {
	public ProductTypeRequest(String type) {
		super(SUPPORT + "Products", "type", type == null ? "" : type);
	}
}
