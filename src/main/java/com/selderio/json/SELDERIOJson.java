/*
 * Parses a JSON string once and returns raw values by key; on unparsable input jObject stays null
 * and every lookup returns null.
 */
package com.selderio.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SELDERIOJson {

	public JSONObject jObject = null;
		
	public SELDERIOJson(String _jsonString) {
		try {
			jObject = new JSONObject(_jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public Object mget (String _input){
		Object obj = null;
		try {
			obj = jObject.get(_input);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error = " + e.toString());
		}
		return obj;
	}

	
}
