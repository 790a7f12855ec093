/*
 * Looks up a YouTube channel through the Data API v3 channels endpoint and returns the identifier
 * of its uploads playlist. StartAPI calls Run, which sends the GET with the caller's parameters,
 * reads the JSON body and stores items[0].contentDetails.relatedPlaylists.uploads in the uploads
 * field. StartAPI returns that id on success and an empty string otherwise.
 */
package com.teltario.api.newApi;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetYoutubePlayListIdApi extends ApiBase {

	private String className = "GetYoutubePlayListIdApi";
	private String apiUrl;
	private HashMap<String, String> prams;

	private ArrayList<HashMap<String, String>>youtubeArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Starts empty and is replaced only when the JSON path in Run resolves.
	 */
	private String uploads = "";

	public GetYoutubePlayListIdApi(HashMap<String, String> pHashMap) {
		super();
		LogTool.FunctionInAndOut(className, "GetYoutubePlayListIdApi",  LogTool.InAndOut.In);
		apiUrl = "https://www.googleapis.com/youtube/v3/channels?";
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetYoutubePlayListIdApi",  LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {

		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl,	prams);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader( new InputStreamReader(_InputStream));
			try {
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}
			} finally {
				reader.close();
			}

			JSONObject jobj  = new JSONObject(builder.toString());
			
			
			JSONArray jar = jobj.getJSONArray("items");
			
			// Extraction runs before the status check. An error body without items, or with an
			// empty items array, throws into the catch and Run returns false. A body that has the
			// path but a non-200 status also returns false, yet leaves uploads set.
			uploads = jar.getJSONObject(0).getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
		
			if ( statusCode == 200 ) {
			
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
		}
	}
	
	public String StartAPI() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if ( Run() ) {
			try {

				LogTool.FunctionReturn(className, "Start", 0);
				return uploads;

			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return "";
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			return "";
		}
	}
	
	public ArrayList<HashMap<String, String>> getYoutubeArray(){
	
		LogTool.FunctionInAndOut(className, "getYoutubeArray", LogTool.InAndOut.In);
		LogTool.FunctionReturn( className, "getYoutubeArray" );
		return youtubeArray;
	
	}
}
