package com.teltario.api.request;

/**
 * The stores selling a product: [{CompanyName, Address, Latitude, Longitude}].
 */
public class StoreLocationRequest extends ApiRequest {
	public StoreLocationRequest(String productHashedId, String longitude, String latitude) {
		super(null, "ProductHashedId", productHashedId, "lon", longitude, "lat", latitude);
	}
}
