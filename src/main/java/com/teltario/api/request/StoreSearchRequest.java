package com.teltario.api.request;

/**
 * A dealer-store search (the JSON query in "data": gps or addrsites, storename, rowno, isclerk):
 * {more, stores: [{rowNo, company_lname, address, company_phone, latitude, longitude, businesshour,
 * product, clerk?}]}, or {status} when nothing is found.
 */
public class StoreSearchRequest extends ApiRequest {
	public StoreSearchRequest(String query) {
		super("https://store.vendor.example/storemanager/api/store/search", "data", query);
	}
}
