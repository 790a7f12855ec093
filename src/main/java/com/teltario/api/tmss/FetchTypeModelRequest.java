package com.teltario.api.tmss;

import com.teltario.api.request.ApiRequest;

/**
 * The product type and model of a serial number: {StatusCode, ProductType, ModelName}.
 */
public class FetchTypeModelRequest extends ApiRequest {
	public FetchTypeModelRequest(String serialNumber) {
		super(PRODUCT + "product/typemodel", "sn", serialNumber);
	}
}
