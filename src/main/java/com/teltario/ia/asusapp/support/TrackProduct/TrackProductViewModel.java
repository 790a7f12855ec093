/*
 * Loads the tracked-product list from favorites.json in the app's files directory into JArray,
 * creating an empty file when none exists. getJSONArray returns that same array and, on every
 * call, appends the string form of each object element to List.
 */
package com.teltario.ia.asusapp.support.TrackProduct;

import android.content.Context;
import android.util.Log;

import com.selderio.json.ReadJSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackProductViewModel {
	public ArrayList<String> List = new ArrayList<String>();
	public JSONArray JArray = new JSONArray();
	public TrackProductViewModel(Context mContext){
		Log.d("myasus", "<TrackProductViewModel><TrackProductViewModel><In>");
		String favoritesPath = "favorites.json";
		File file = new File(mContext.getFilesDir()+"/" + favoritesPath);
		Log.d("selderio","favoritesFile = "+file);
		// A missing file is created empty and JArray stays an empty array, also when creation
		// throws an IOException.
		if( !file.exists() ){
			try {
				file.createNewFile();
				JArray = new JSONArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			ReadJSON readJSON = new ReadJSON();
			JArray = readJSON.readArrayJSON(mContext, favoritesPath);
			Log.d("selderio","TrackProductViewModel_elseJArray = "+JArray);
			// A null result from ReadJSON is replaced with an empty array so that callers'
			// length() calls do not throw.
			if( JArray==null )
				JArray = new JSONArray();
		}
		Log.d("myasus", "<TrackProductViewModel><TrackProductViewModel><Out>");
	}

	public JSONArray getJSONArray(){
		Log.d("myasus", "<TrackProductViewModel><getJSONArray><In>");
		for( int i=0;i<JArray.length();i++ ){
			try {
				// getJSONObject throws for an element that is not an object, which skips the add
				// for that index.
				JArray.getJSONObject(i);
				List.add(JArray.get(i).toString());
			} catch (JSONException e) {
				Log.d("myasus", "<TrackProductViewModel><getJSONArray><Exception><" + e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}
		Log.d("myasus", "<TrackProductViewModel><getJSONArray><Out>");
		Log.d("myasus", "<TrackProductViewModel><getJSONArray><Return>");
		return JArray;
	}
}
