package com.teltario.api.request;

import java.util.HashMap;

/**
 * A request for ApiClient: the server path it goes to, where a JSON endpoint serves it, and its
 * parameters. Requests that an existing API class serves carry only their parameters.
 */
public class ApiRequest {
	/** The member service host, the product registration host, the settings host. */
	public static final String MEMBER = "https://member.vendor.example/";
	public static final String PRODUCT = "https://product.vendor.example/";
	public static final String CONFIG = "https://config.vendor.example/";
	/** The market-event service and the support-case (TMSS) service. */
	public static final String EVENT = "https://www.vendor.example/event/api/";
	public static final String SUPPORT = "https://www.vendor.example/tmss/";

	public final String url;
	public final HashMap<String, String> params = new HashMap<String, String>();
	/** How many items to fetch, where the request asks for a list. */
	public int count;

	public ApiRequest() {
		this(null);
	}

	public ApiRequest(int count) {
		this(null);
		this.count = count;
	}

	protected ApiRequest(String url) {
		this.url = url;
	}

	protected ApiRequest(String url, String... keysAndValues) {
		this(url);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
	}
}
