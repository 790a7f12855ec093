package com.teltario.api.request;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * A request whose parameters are the fields of a JSON object.
 */
public class JsonFormRequest extends ApiRequest {
	protected JsonFormRequest(String url, JSONObject fields) {
		super(url);
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			params.put(key, fields.optString(key));
		}
	}
}
