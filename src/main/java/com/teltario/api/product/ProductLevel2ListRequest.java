package com.teltario.api.product;

import com.teltario.api.request.ApiRequest;

/**
 * The products of a product line: [{ProductName, ProductHashedId, Image}].
 */
public class ProductLevel2ListRequest extends ApiRequest {
	public ProductLevel2ListRequest(String productLevel2Id) {
		super(null, "ProductLevel2Id", productLevel2Id);
	}
}
