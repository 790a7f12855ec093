/*
 * Runs a filtered FAQ search and splits the JSON reply into result entries and filter entries. The
 * constructor appends the two-letter language code and "&" to the URL resource and keeps the
 * caller's parameters. Run sends the GET request and parses the whole body into jArray. Start
 * takes the "SearchResult" object from the first element, flattens each KBResult entry into mList
 * and each FilterResult entry into mFilterList, and getList returns both under fixed keys. The
 * lists are never cleared, so repeated Start calls append to them.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFilterSearchFAQResults extends ApiBase {
	private String className = "GetFilterSearchFAQResults";
	/**
	 * Passed to SelderioHttpGet together with apiUrl.
	 */
	private HashMap<String, String> params;


	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String,String>> mFilterList = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled only when getList is called.
	 */
	private HashMap<String, ArrayList<HashMap<String,String>>> mSearchFAQList = new HashMap<String, ArrayList<HashMap<String,String>>>();
	private String apiUrl;
	private JSONArray jArray;
	
	public GetFilterSearchFAQResults(HashMap<String, String> prams){
		LogTool.FunctionInAndOut(className, "GetFilterSearchFAQResults", LogTool.InAndOut.In);
		
		apiUrl = mContext.getResources().getString(R.string.GetFilterSearchFAQResultsURL) + MyGlobalVars.Api.getLangTwo() + "&";
		
		params = prams;
		
		LogTool.FunctionInAndOut(className, "GetFilterSearchFAQResults", LogTool.InAndOut.Out);
	}
	
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		BufferedReader reader = null;
		try {
			HttpResponse response = SelderioHttpGet.getResponse(apiUrl, params);
			int statusCode = response.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream inputStream = response.getEntity().getContent();
			String result = "";
			reader = new BufferedReader(new InputStreamReader(inputStream));

			String line = null;
			while ((line = reader.readLine()) != null) {
				result += line + "\n";
			}
			// The body is parsed before the status is checked, so a non-JSON body throws, is
			// caught, and Run returns false.
			jArray = new JSONArray(result);
			
			// Only status 200 counts as success, even though jArray has already been filled.
			if (statusCode == 200) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			} else {
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		} finally {
			// reader stays null if the request itself throws, so the null check avoids a second
			// exception here.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public Boolean Start(){
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if(this.Run()){
			try {
				// Only the first array element is used; an empty array throws and Start returns
				// false.
				JSONObject resultObj = jArray.getJSONObject(0);
				JSONObject obj = resultObj.getJSONObject("SearchResult");
				JSONArray SearchResult = obj.getJSONArray("KBResult");
				
				for(int i=0;i<SearchResult.length();i++){
					JSONObject hit = SearchResult.getJSONObject(i);
					@SuppressWarnings("rawtypes")
					Iterator keys = hit.keys();
					// This local map hides the params field, which holds the request parameters.
					HashMap<String, String> params = new HashMap<String, String>();
					while(keys.hasNext()) {
						String key = (String)keys.next();
						// Each value is read with getString, so non-string values are stored as
						// their string form.
						params.put(key, hit.getString(key));
					}
					mList.add(params);
				}
				
				// A missing FilterResult throws after mList is already filled; Start then returns
				// false, but mList keeps those entries.
				JSONArray FilterItem = obj.getJSONArray("FilterResult");
				for(int i=0;i<FilterItem.length();i++){
					JSONObject filter = FilterItem.getJSONObject(i);
					@SuppressWarnings("rawtypes")
					Iterator keys = filter.keys();
					HashMap<String, String> params = new HashMap<String, String>();
					while(keys.hasNext()) {
						String key = (String)keys.next();
						params.put(key, filter.getString(key));
					}
					mFilterList.add(params);
				}
				LogTool.FunctionReturn(className, "Start", 0);
				return true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return false;
			}
		}else{
			LogTool.FunctionReturn(className, "Start", 2);
			return false;
		}
		
	}
	
	public HashMap<String, ArrayList<HashMap<String,String>>> getList(){
		LogTool.FunctionInAndOut(className, "getList", LogTool.InAndOut.In);
		// The map is refilled on every call and holds the live lists, not copies.
		mSearchFAQList.put("SearchResult", mList);
		mSearchFAQList.put("FilterItem", mFilterList);
		LogTool.FunctionReturn(className, "getList");
		return mSearchFAQList;
	}
}
