/*
 * Keeps the list of recently viewed products as a JSON array whose string form is read from and
 * saved through MyGlobalVars.mMain. The constructor parses the saved string into JArray, and
 * getJSONArray returns that same array. updateJSONArray moves or adds a product to the end, trims
 * the array to ten entries and saves it on a background thread. remove and asList take an entry
 * out by copying the objects into a List and building a new array.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Context;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * HistoryList : JSON array of viewed products (ProductHashedId, model, image)
 * */
public class ViewHistory
{
	/**
	 * Each getJSONArray call appends the string form of every object entry, without clearing
	 * earlier ones.
	 */
	public ArrayList<String> List = new ArrayList<String>();
	/**
	 * Starts empty, so a history string that fails to parse leaves an empty history.
	 */
	public JSONArray JArray = new JSONArray();
	
	private final String className = ViewHistory.class.getSimpleName();

	public ViewHistory(Context context)
	{
		LogTool.FunctionInAndOut(className,"ViewHistory", LogTool.InAndOut.In);
		String historyList = MyGlobalVars.mMain.geHistoryList();
		try 
		{
			JArray = new JSONArray(historyList);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			LogTool.FunctionException(className,"ViewHistory", e);
		}
		LogTool.FunctionInAndOut(className,"ViewHistory", LogTool.InAndOut.Out);
	}
	
	public JSONArray getJSONArray(){
		
		LogTool.FunctionInAndOut(className,"getJSONArray", LogTool.InAndOut.In);
		
		for(int i = 0;i<JArray.length();i++){
				
			try 
			{
				
				// This throws JSONException for a non-object element, so that element is not added
				// below.
				JArray.getJSONObject(i);
				
				List.add(JArray.get(i).toString());
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				LogTool.FunctionException(className,"getJSONArray", e);
			}
			
		}
		
		LogTool.FunctionReturn(className,"getJSONArray");
		return JArray;
	}
	
	/* Add a product to the history data and save it.
	 * producthashid : Product hashed id
	 * model : product model name
	 * image : Product image url string 
	 * */
	public void updateJSONArray(final String producthashid, String model, String image){
		
		LogTool.FunctionInAndOut(className,"updateJSONArray", LogTool.InAndOut.In);
		
		JSONArray tmp = getJSONArray();
		
		for(int i = 0;i<tmp.length();i++)
		{	
			try 
			{
				// Entries missing ProductHashedId throw and are logged and skipped; every matching
				// entry is removed wherever it sits.
				if(tmp.getJSONObject(i).getString("ProductHashedId").equals(producthashid))
				{
					// 有在裡面
					tmp = remove(i, tmp);
					// remove returns a new, shorter array, so the scan restarts: i becomes -1 and
					// the loop's i++ brings it back to 0.
					i = -1;
				}
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				LogTool.FunctionException(className,"updateJSONArray", e, 0);
			}
			
		}			
		
		JSONObject data = new JSONObject();
		
		try 
		{
			
			data.put("ProductHashedId", producthashid);
			data.put("model", model);	
			data.put("image", image);	
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			LogTool.FunctionException(className,"updateJSONArray", e, 1);
		}
		
		// The new entry goes last, so the array runs from oldest to newest.
		tmp.put(data);
		
		// JSONArray max size set to 10. 
		// Or else, queue from head.
		if(tmp.length()>10)
		{
			// After deduplication and one append, at most one entry overflows. For example, 10
			// entries plus a new id give 11, and index 0, the oldest, is dropped to get back to
			// 10. Viewing again an id stored at index 3 of 10 gives 9 and then 10 entries, with no
			// trim.
			tmp = remove(0,tmp);
		}
		
		JArray = tmp;
		
		// The string is built on this thread, so the saving thread writes exactly this snapshot.
		final String JString = tmp.toString();
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
		
				MyGlobalVars.mMain.saveHistoryList(JString);
				
			}
		});
		
		th.start();
		
		LogTool.FunctionInAndOut(className,"updateJSONArray", LogTool.InAndOut.Out);
	}
	
	/* Returns a new JSONArray without the element at idx,
	 * built by removing it from a List copy.
	 * */
	private JSONArray remove(int idx, JSONArray from) {
		LogTool.FunctionInAndOut(className,"remove", LogTool.InAndOut.In);
	    // The copy leaves from untouched; only the returned array lacks the entry.
	    List<JSONObject> objs = asList(from);
	    objs.remove(idx);

	    JSONArray ja = new JSONArray();
	    for (JSONObject obj:objs) {
	        ja.put(obj);
	    }
	    LogTool.FunctionReturn(className,"remove");
	    return ja;
	}

	private List<JSONObject> asList(JSONArray ja) {
		LogTool.FunctionInAndOut(className,"asList", LogTool.InAndOut.In);
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        // optJSONObject gives null for non-object elements, so they are dropped from the list
	        // and from any array that remove builds.
	        final JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    LogTool.FunctionReturn(className,"asList");
	    return result;
	}
}
