/*
 * Converts between lists of string maps and org.json structures, in both directions. ArrayToJSON
 * and JSONToArray mirror each other for flat records: each HashMap becomes one JSONObject in a
 * JSONArray, and back, with list order kept but key order not. ArrayToJSON_2 groups a list of
 * message lists into one JSONObject keyed by the sender of each list's first message. The methods
 * share only the log tag and prefix and keep no state between calls.
 */
package com.teltario.ia.asusapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayAndJSONUtil {
	private static final String FileTitle = "<ArrayAndJSONUtil>";
    private static final String TAG = "myasus";
	/**
	 * An empty list gives an empty JSONArray. If put throws, the loop stops and the records
	 * converted before it are returned.
	 */
	public static JSONArray ArrayToJSON(ArrayList<HashMap<String, String>> Array) {
        Log.d(TAG, FileTitle + "<ArrayToJSON>" + "<In>");
		JSONArray tmp = new JSONArray(); 
		JSONObject Jobj = new JSONObject();
		try {
			for (int i = 0; i < Array.size(); i++) {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> entry : Array.get(i).entrySet()) {
                	// org.json's put removes a key whose value is null, so a null value in the map
                	// leaves that key out of the object.
                	data.put(entry.getKey(), entry.getValue());
                }
				tmp.put(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.d(TAG, FileTitle + "<ArrayToJSON>" + "<Out>");
		return tmp;
	}
	
	/**
	 * Each inner list must hold at least one message, because its first element is read without a
	 * check. Example: [[{sender:A,…},{sender:A,…}],[{sender:B,…}]] gives
	 * {"A":[{…},{…}],"B":[{…}]}.
	 */
	public static JSONObject ArrayToJSON_2(ArrayList<ArrayList<HashMap<String,String>>> Array)
	{
	    Log.d(TAG, FileTitle + "<ArrayToJSON>" + "<In>");
	    Log.d("ysc", "2222");
	    JSONObject tmp = new JSONObject();
	    JSONObject Jobj = new JSONObject();
        Log.d("ysc", "array="+Array.toString());
        try {
            for (int i = 0; i < Array.size(); i++) {
                JSONArray msgJSONArray = new JSONArray();
                ArrayList<HashMap<String, String>> msgList = Array.get(i);
                // the first message's sender keys the whole list
                String senderID = Array.get(i).get(0).get("sender");

                for(int j = 0;j<msgList.size();j++)
                {
                    JSONObject data = new JSONObject();
                    for (Map.Entry<String, String> entry : msgList.get(j).entrySet()) {
                        data.put(entry.getKey(), entry.getValue());
                    }
                    Log.d("ysc", "data=" + data);
                    msgJSONArray.put(data);
                }
                Log.d("ysc", "msgJSONArray=" + msgJSONArray);
                // put replaces an existing key, so when two lists start with the same sender, only
                // the later list is kept.
                tmp.put(senderID,msgJSONArray);

            }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("ysc", "e = " + e);
            }
            Log.d("ysc", "tmp = " + tmp);
            Log.d(TAG, FileTitle + "<ArrayToJSON>" + "<Out>");

		return tmp;
	}

	/**
	 * Each element must be a JSONObject, because getJSONObject throws for anything else. Any
	 * exception makes the whole call return null rather than a partial list, so callers have to
	 * test the result for null.
	 */
	public static ArrayList<HashMap<String, String>> JSONToArray(JSONArray Jarray) {

		Log.d(TAG, FileTitle + "<JSONToArray>" + "<In>");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			for(int i = 0 ; i < Jarray.length(); i++ ) {

				JSONObject skill = Jarray.getJSONObject(i);
				Iterator<String> keys = skill.keys();
				HashMap<String, String> _params = new HashMap<String, String>();

				while( keys.hasNext() )
				{
					String key = (String)keys.next();
					_params.put(key, skill.getString(key));
				}
				list.add(_params);

			}

            Log.d(TAG, FileTitle + "<JSONToArray>" + "<Out>");
			return list;
		}
		catch (Exception e) {
            while(true){
                e.printStackTrace();
                try{
                    return null;
                }catch(Exception i){
                    continue;
                }
            }
		}
	}

}
