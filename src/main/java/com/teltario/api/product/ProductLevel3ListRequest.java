package com.teltario.api.product;

import com.teltario.api.request.ApiRequest;

/**
 * The products of a level-3 category: [{ProductName, ProductHashedId, Image}].
 */
public class ProductLevel3ListRequest extends ApiRequest {
	public ProductLevel3ListRequest(String productLevel2Id, String productLevel3Id) {
		super(null, "ProductLevel2Id", productLevel2Id, "ProductLevel3Id", productLevel3Id);
	}
}
