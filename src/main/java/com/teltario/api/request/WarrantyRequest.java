package com.teltario.api.request;

import com.google.gson.JsonObject;

/**
 * A request of the extended-warranty (WEP) service; its reply is one JSON object, which
 * ApiClient.send hands back as Gson reads it. Objects go as their JSON text.
 */
public class WarrantyRequest extends ApiRequest {
	public static final String WEP = "https://www.vendor.example/wep/";

	protected WarrantyRequest(String path, String... keysAndValues) {
		super(WEP + path, keysAndValues);
	}

	protected static String text(JsonObject json) {
		return json == null ? "" : json.toString();
	}
}
