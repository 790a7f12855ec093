package com.teltario.api.request;

/**
 * The cities and their districts for an address field: {status, data: [{city: [district, ...]}, ...]}.
 */
public class AddressDataRequest extends ApiRequest {
	public AddressDataRequest() {
		super(EVENT + "cities");
	}
}
