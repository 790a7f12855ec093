package com.teltario.api.request;

/**
 * A product's name and picture: {model_name, Image}.
 */
public class ProductDetailRequest extends ApiRequest {
	public ProductDetailRequest(String productHashedId) {
		super(null, "ProductHashedId", productHashedId);
	}
}
