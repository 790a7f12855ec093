/*
 * Downloads a JSON list of self-service categories in the current language and turns each object
 * in the first element's data array into a map of strings. The overridden Run fetches and parses
 * the body into jArray. Start then reads jArray and fills Category, which getCategory returns.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get Quick Service
 *
 */
public class GetQuickService extends ApiBase {

	private String className = "GetQuickService";
	private String apiUrl;
	private JSONArray jArray;
	private ArrayList<HashMap<String, String>> Category = new ArrayList<HashMap<String, String>>();


	public GetQuickService() {
		LogTool.FunctionInAndOut(className, "GetQuickService", InAndOut.In);

		// GLOBAL, and any language CountryUtility.isSearchFAQEn accepts, requests English;
		// the rest use getLangTwo().
		if(MyGlobalVars.language == CountryUtility.GLOBAL || CountryUtility.isSearchFAQEn(MyGlobalVars.language)){
			apiUrl = "https://www.product-site.example/support/utilities/json_get_selfservice.aspx?lang=en";
		}else{
			apiUrl = "https://www.product-site.example/support/utilities/json_get_selfservice.aspx?lang=" +  MyGlobalVars.Api.getLangTwo();
		}

		LogTool.FunctionInAndOut(className, "GetQuickService", InAndOut.Out);
	}

	/**
	 * Replaces the base Run because the reply is JSON, not XML. Codes logged: 0 for HTTP 200, 1
	 * for another status, 2 for an exception.
	 */
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _Bool = false;
		try {

			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					_InputStream));

			try {
				// The body is read line by line and joined with "\n" before JSON parsing. A body
				// that is not a JSON array throws, and Run returns false.
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}
			} finally {
				reader.close();
			}

			// jArray is filled before the status check, so it can hold a parsed body even when Run
			// returns false.
			jArray = new JSONArray(builder.toString());
			if (statusCode == HttpStatus.SC_OK) {
				LogTool.FunctionReturn(className, "Run", 0);
				_Bool = true;
			} else {
				LogTool.FunctionReturn(className, "Run", 1);
				_Bool = false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			_Bool = false;
			LogTool.FunctionReturn(className, "Run", 2);
		}

		return _Bool;
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		if (Run()) {
			try {
				// Only the data array of the first top-level element is used. An empty top-level
				// array or a missing data key throws and ends in code 1.
				JSONArray _Args = jArray.getJSONObject(0).getJSONArray("data");
				for (int i = 0; i < _Args.length(); i++) {
					JSONObject _Object = _Args.getJSONObject(i);
					Iterator<?> _Iterator = _Object.keys();
					final HashMap<String, String> _params = new HashMap<String, String>();
					while (_Iterator.hasNext()) {
						String key = (String) _Iterator.next();
						// getString converts each value to text. A value that cannot be read as a
						// string throws and fails the whole Start.
						_params.put(key, _Object.getString(key));
					}
					// Objects with no keys are left out. Category is never cleared, so repeated
					// Start calls append again, and the full list is logged after each object.
					if(_params.size()!=0){
						Category.add(_params);
					}
					LogTool.Message(Log.DEBUG, "JSP", Category.toString() );
				}
				LogTool.FunctionReturn(className, "Start", 0);
				_Bool = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				_Bool = false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			_Bool = false;
		}
		return _Bool;
	}

	public ArrayList<HashMap<String, String>> getCategory() {
		LogTool.FunctionInAndOut(className, "getCategory", InAndOut.In);
		LogTool.FunctionReturn(className, "getCategory");
		return Category;
	}

}
