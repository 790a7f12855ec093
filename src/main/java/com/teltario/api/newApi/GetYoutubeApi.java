/*
 * Lists the items of a YouTube playlist through the Data API v3 playlistItems endpoint and
 * flattens each item into a map with a picture, a title and a watch link. Start calls Run, which
 * sends the GET with the caller's parameters, reads the whole body into the jobj field and
 * succeeds only on status 200. Start then walks the items array of that body. Results accumulate
 * in youtubeArray, which getYoutubeArray returns and which is never cleared between calls.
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

public class GetYoutubeApi extends ApiBase {

	private String className = "GetYoutubeApi";
	private String apiUrl;
	private HashMap<String, String> prams;
	private ArrayList<HashMap<String, String>>youtubeArray = new ArrayList<HashMap<String, String>>();
	private JSONObject jobj;

	public GetYoutubeApi(HashMap<String, String> pHashMap) {
		super();
		LogTool.FunctionInAndOut(className, "GetYoutubeApi",  LogTool.InAndOut.In);
		apiUrl = "https://www.googleapis.com/youtube/v3/playlistItems?";
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetYoutubeApi",  LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {

		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl,	prams);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			
			StringBuilder builder = new StringBuilder();
			// InputStreamReader without a charset decodes with the platform default, and the lines
			// are rejoined with "\n" before JSON parsing.
			BufferedReader reader = new BufferedReader( new InputStreamReader(_InputStream));
			try {
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}
			} finally {
				reader.close();
			}

			 // Parsing happens before the status check. A JSON error body still sets jobj and
			 // makes Run return false, while a non-JSON body throws into the catch.
			 jobj = new JSONObject(builder.toString());
				 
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
	@Override
	public Boolean Start() {

		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if ( Run() ) {
			try {

				JSONArray jar = jobj.getJSONArray("items");
				
				HashMap<String, String> youtubeData = new HashMap<String, String>();
				
				// An item lacking snippet, thumbnails, title or resourceId throws into the catch,
				// so Start returns false even though earlier items are already in youtubeArray.
				for (int i = 0; i < jar.length(); i++) 
				{ 
					JSONObject thumbnail = jar.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails");
					
					String quality = returnResolution(thumbnail);			
		 	
					JSONObject standard = thumbnail.getJSONObject(quality);
					
					String pic =standard.getString("url");
					
					youtubeData.put("youtubePic", pic);	
					
		 	
		 			String title = jar.getJSONObject(i).getJSONObject("snippet").getString("title");
		 		
		 			youtubeData.put("youtubeTitle", title);
		  	
		 			String videoId = jar.getJSONObject(i).getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
		  	
		 			// The stored link is the watch URL prefix followed by the videoId exactly as
		 			// received, with no encoding.
		 			String urlLink = "http://www.youtube.com/watch?v="+videoId;
		 		
		 			youtubeData.put("youtubeLink", urlLink );
			 		
					youtubeArray.add(youtubeData);
					
					// A fresh map is needed for each item because youtubeArray stores the map
					// reference. Reusing one map would make every entry show the last item.
					youtubeData = new HashMap<String, String>();
				}
			

				
				LogTool.FunctionReturn(className, "Start", 0);
				return true;

			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			return false;
		}

	}
	/**
	 * Picks the best available thumbnail key in the order standard, high, medium; isNull is true
	 * for an absent key or a JSON null. With only medium and default present it returns "medium".
	 * If none of the three exists it returns "default" without checking it, and the caller's
	 * getJSONObject then throws if that key is missing too.
	 */
	private String returnResolution(JSONObject jobj) {
		
		if(!jobj.isNull("standard")){
			LogTool.FunctionReturn(className, "returnResolution", 0);
			return "standard";
		}else if(!jobj.isNull("high")){
			LogTool.FunctionReturn(className, "returnResolution", 1);
			return "high";
		}else if(!jobj.isNull("medium")){
			LogTool.FunctionReturn(className, "returnResolution", 2);
			return "medium";
		}else{
			LogTool.FunctionReturn(className, "returnResolution", 3);
			return "default";
		}

	}
	public ArrayList<HashMap<String, String>> getYoutubeArray(){

		LogTool.FunctionInAndOut(className, "getYoutubeArray", LogTool.InAndOut.In);
		LogTool.FunctionReturn( className, "getYoutubeArray" );
		return youtubeArray;

	}

}
