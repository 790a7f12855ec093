/*
 * Stores one chat history per customer id as a JSON array in a file named <id>.json in the app's
 * files directory. The constructor creates that file if it is missing, or else reads it into
 * JArray. getHistory turns JArray into a list of string maps. updateJSONArray writes a given list
 * of maps back to the same file but leaves JArray as it was loaded.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;

import com.selderio.json.ReadJSON;
import com.selderio.json.WriteJSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatHistory {
	private final String className = LiveChatHistory.class.getSimpleName();
	private String chatPath;
	private Context mContext = null;
	/**
	 * Never null after construction: it starts empty, stays empty if file creation fails, and a
	 * null read result is replaced.
	 */
	public JSONArray JArray = new JSONArray();
	
	@SuppressWarnings("resource") 
	public LiveChatHistory(Context _context,String _cus_id){
		LogTool.FunctionInAndOut(className, "LiveChatHistory", LogTool.InAndOut.In);
		
		this.mContext = _context;
		// Example: id "C123" gives "C123.json", opened under getFilesDir.
		this.chatPath = _cus_id + ".json";

		File chat_histroyFile = new File(_context.getFilesDir() + "/" + chatPath);
		if(!chat_histroyFile.exists())
			try {
				chat_histroyFile.createNewFile();
				JArray = new JSONArray();
			} catch (IOException e1) {
				e1.printStackTrace();
				LogTool.FunctionException(className, "LiveChatHistory", e1);
			}
		else{
			ReadJSON readJSON = new ReadJSON();
			// ReadJSON resolves the bare file name against the context itself.
			JArray = readJSON.readArrayJSON(_context, chatPath);
			if(JArray == null)
				JArray = new JSONArray();
		}
		
		LogTool.FunctionInAndOut(className, "LiveChatHistory", LogTool.InAndOut.Out);
	}
	
	public ArrayList<HashMap<String,String>> getHistory(){
		LogTool.FunctionInAndOut(className, "getHistory", LogTool.InAndOut.In);
		
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try {
			
			// Each element must be a JSON object. Any other element throws JSONException, which is
			// caught below and makes the whole result null.
			for(int i = 0; i < JArray.length(); i ++ ){
				// Store JSON object in JSONObject (Array starts with 0)
				JSONObject skill = JArray.getJSONObject(i);

				// Iterate (List) through all the keys of this Object
				Iterator<?> keys = skill.keys();

				// Create new HashMap Object to save key and value pairs
				HashMap<String, String> _params = new HashMap<String, String>();
				// As long as there are keys in this Object add each 
				//key and value pair to our hashmap
				while( keys.hasNext() ){
					// Get the key
					String key = (String)keys.next();
					// Add key and value pair to map

					_params.put(key, skill.getString(key));
				}

				// Example: [{"msg":"hi","time":"1"}] gives a list of one map with the keys msg and
				// time.
				list.add(_params);
			}
			
			LogTool.FunctionReturn(className, "getHistory", 0);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getHistory", e);
			// Null means failure, while an empty list means no history, so callers must check for
			// null.
			list = null; 
			
			LogTool.FunctionReturn(className, "getHistory", 1);
		} 

		return list;
	}
	
	public boolean updateJSONArray(ArrayList<HashMap<String,String>> _list){
		LogTool.FunctionInAndOut(className, "updateJSONArray", LogTool.InAndOut.In);
		
		File chat_histroyFile = new File(mContext.getFilesDir() + "/" + chatPath);
		
		try {
			// Creates the file first so the write targets an existing file.
			if(!chat_histroyFile.exists())
				chat_histroyFile.createNewFile();
			
			JSONArray tmp = new JSONArray();
			JSONObject data = new JSONObject();
			
			try {
			    // tmp is built only from _list, so the text written holds exactly _list's entries
			    // and nothing read earlier.
			    for(int i = 0; i < _list.size(); i ++){
			    	data = new JSONObject();
			    	
			    	for (Map.Entry<String, String> entry : _list.get(i).entrySet())
			    	{
			            data.put(entry.getKey() ,entry.getValue());
			    	}

			        tmp.put(data);
			    }
			    
			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "updateJSONArray", e, 0);
			}
			
			String JString = tmp.toString();
			WriteJSON WJSON = new WriteJSON();
			WJSON.write(mContext, chatPath, JString);
			
			
			LogTool.FunctionReturn(className, "updateJSONArray", 0);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "updateJSONArray", e, 1);
			
			LogTool.FunctionReturn(className, "updateJSONArray", 1);
			return false;
		}
	}

}
