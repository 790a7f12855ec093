/*
 * Downloads a JSON list of self-service videos in the current language and turns each top-level
 * object into a map of strings. The constructor picks the address and stores the extra parameters.
 * The overridden Run sends both through SelderioHttpGet and parses jArray. Start fills video,
 * which getVideo returns.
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
 * Get Quick Service Video
 *
 */
public class GetQuickServiceVideo extends ApiBase {

	/**
	 * This log tag is also used in the other product files.
	 */
	private String className = "CheckAsusAccountApi";
	private String apiUrl;
	/**
	 * Extra query parameters, passed to SelderioHttpGet together with apiUrl.
	 */
	private HashMap<String, String> prams;
	private JSONArray jArray;
	
	private ArrayList<HashMap<String, String>> video = new ArrayList<HashMap<String, String>>();
	

	public GetQuickServiceVideo(HashMap<String, String> _prams) {
		LogTool.FunctionInAndOut(className, "GetQuickServiceVideo", InAndOut.In);
		
		// GLOBAL, and any language CountryUtility.isSearchFAQEn accepts, requests English;
		// the rest use getLangTwo().
		if(MyGlobalVars.language == CountryUtility.GLOBAL || CountryUtility.isSearchFAQEn(MyGlobalVars.language)){
			apiUrl = "https://www.product-site.example/support/utilities/json_get_selfservice_video.aspx?lang=en&";
		}
		else{
			apiUrl = "https://www.product-site.example/support/utilities/json_get_selfservice_video.aspx?lang="+MyGlobalVars.Api.getLangTwo()+"&";
		}
		
		
		// The map is kept by reference, so changes the caller makes before Start are included in
		// the request.
		prams = _prams;


		LogTool.FunctionInAndOut(className, "GetQuickServiceVideo", InAndOut.Out);
	}

	/**
	 * Codes logged: 0 for HTTP 200, 1 for another status, 2 for any exception, such as a body that
	 * is not a JSON array.
	 */
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _Bool = false;
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl,prams);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message( Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			StringBuilder builder = new StringBuilder();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(_InputStream));
		    try {
		        for (String line = null; (line = reader.readLine()) != null;) {
		            builder.append(line).append("\n");
		        }
		    }
		    finally {
		        // Closing the reader in finally also closes the response stream it wraps, even if
		        // reading fails.
		        reader.close();
		    }
			// Parsed before the status is looked at, so jArray can hold data even when Run reports
			// failure.
			jArray = new JSONArray(builder.toString());
			if (statusCode == HttpStatus.SC_OK) {
				LogTool.FunctionReturn(className, "Run", 0);
				_Bool = true;
			} 
			else {
				LogTool.FunctionReturn(className, "Run", 1);
				_Bool = false;
			}
		} 
		catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			_Bool = false;
		}

		return _Bool;
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		if (Run()) {
			try {
				// Unlike the category list, the whole top-level array is read here, one map per
				// object.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject _Object = jArray.getJSONObject(i);
					Iterator<?> _Iterator = _Object.keys();
					final HashMap<String, String> _params = new HashMap<String, String>();
					while (_Iterator.hasNext()) {
						String key = (String) _Iterator.next();
						_params.put(key, _Object.getString(key));
					}
					LogTool.Message(Log.DEBUG, "JSP", "_params.size():"+_params.size() );
					// Objects with no keys are left out. video is never cleared, so a second
					// successful Start appends the same entries again.
					if(_params.size()!=0){
						video.add(_params);
					}
				}
				LogTool.Message(Log.DEBUG, "JSP", video.toString() );
				LogTool.FunctionReturn(className, "Start", 0);
				_Bool = true;
			} 
			catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				_Bool = false;
			}
		} 
		else {
			LogTool.FunctionReturn(className, "Start", 2);
			_Bool = false;
		}
		return _Bool;
	}

	public ArrayList<HashMap<String, String>> getVideo() {
		LogTool.FunctionInAndOut(className, "getVideo", InAndOut.In);
		LogTool.FunctionReturn(className, "getVideo");
		return video;
	}

}
