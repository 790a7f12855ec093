package com.teltario.api.request;

/** A call of the store manager's chat and booking service: the JSON query goes in "data". */
public class StoreApiRequest extends ApiRequest {
	public StoreApiRequest(String call, String query) {
		super("https://store.vendor.example/storemanager/api/" + call, "data", query);
	}
}
