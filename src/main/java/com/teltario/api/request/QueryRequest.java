package com.teltario.api.request;

/**
 * Whether a device is registered: StatusCode 0 registered, 1 not yet, 2 unknown serial.
 */
public class QueryRequest extends ApiRequest {
	public QueryRequest(String serialNumber) {
		super(PRODUCT + "product/query", "sn", serialNumber);
	}
}
