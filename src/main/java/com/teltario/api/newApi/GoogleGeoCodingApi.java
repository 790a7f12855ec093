package com.teltario.api.newApi;

import android.util.Log;

import com.selderio.http.SelderioHttpGet;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Geocoding web service: an address to coordinates and back. The requests return the
 * reply's JSON text ("" on failure); handleJSON and handleJSON2 read it.
 */
public class GoogleGeoCodingApi {
	private static final String URL = "https://maps.googleapis.com/maps/api/geocode/json?";

	/** address as the callers pass it: spaces already written as "+", as in a query string. */
	public static String AddrToCoor(String address) {
		Log.d("myasus", "<GoogleGeoCodingApi><AddrToCoor><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("address", address.replace('+', ' '));
		return get(params);
	}

	/** latLon is "lat,lon". */
	public static String CoorToAddr(String latLon, String lang) {
		Log.d("myasus", "<GoogleGeoCodingApi><CoorToAddr><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("latlng", latLon);
		params.put("language", lang);
		return get(params);
	}

	private static String get(HashMap<String, String> params) {
		try {
			HttpResponse response = SelderioHttpGet.getResponse(URL, params);
			return response == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.d("myasus", "<GoogleGeoCodingApi><get><Exception><" + e + ">");
			return "";
		}
	}

	/** {lat, lon} of the first result; empty when there is none. */
	public static HashMap<String, String> handleJSON(String json) {
		HashMap<String, String> coordinate = new HashMap<String, String>();
		JSONObject result = firstResult(json);
		if (result != null) {
			JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
			coordinate.put("lat", String.valueOf(location.optDouble("lat")));
			coordinate.put("lon", String.valueOf(location.optDouble("lng")));
		}
		return coordinate;
	}

	/** The formatted address of the first result; "" when there is none. */
	public static String handleJSON2(String json) {
		JSONObject result = firstResult(json);
		return result == null ? "" : result.optString("formatted_address");
	}

	private static JSONObject firstResult(String json) {
		try {
			JSONArray results = new JSONObject(json).getJSONArray("results");
			return results.length() == 0 ? null : results.getJSONObject(0);
		} catch (Exception e) {
			return null;
		}
	}
}
