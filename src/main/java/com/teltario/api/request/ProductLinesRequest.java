package com.teltario.api.request;

/**
 * The product lines: [{ProductLevel2Id, ProductLineName, ProductLineImg, ProductLineURL}].
 */
public class ProductLinesRequest extends ApiRequest {
	public ProductLinesRequest() {
		super(null);
	}
}
