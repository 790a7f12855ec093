package com.teltario.api.request;

/**
 * The level-3 categories of a product line: [{ProductLevel3Id, ProductLevel3Name, ProductLineImg}].
 */
public class ProductLevel2Request extends ApiRequest {
	public ProductLevel2Request(String productLevel2Id) {
		super(null, "ProductLevel2Id", productLevel2Id);
	}
}
