/*
 * Queries the product groups that match a filter. The constructor appends each caller-supplied
 * pair to the URL resource and stores the result as the base class's GET request. Start calls the
 * inherited Run and then reads the response with the base helper, trying the "ProductGroup" tag
 * first and falling back to "Product"; getHashMap returns whatever was parsed.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;

public class GetFilterProductGroupApi extends ApiBase {

	private String className = "GetFilterProductGroupApi";
	HashMap<String, Object> mMyHashMap = new HashMap<String, Object>();
	ArrayList<Object> list = new ArrayList<Object>();
	
	public GetFilterProductGroupApi(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetFilterProductGroupApi",
				LogTool.InAndOut.In);
		StringBuilder url = new StringBuilder(mContext.getResources()
				.getString(R.string.QryFilterProductGroupURL));
		Set<Map.Entry<String, String>> entrySet = pHashMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			// Each pair is prefixed with "&", so {a=1} turns the resource URL U into U&a=1. The
			// pairs follow HashMap iteration order, which is unspecified.
			url.append("&");
			url.append(entry.getKey());
			url.append("=");
			url.append(entry.getValue());
		}

		// Stored in the base class's mHttpGet, where the inherited Run can use it.
		mHttpGet = new HttpGet(url.toString());

		LogTool.Message(Log.INFO, "selderio", url.toString());

		LogTool.FunctionInAndOut(className, "GetFilterProductGroupApi",
				LogTool.InAndOut.Out);
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		String tagName = "ProductGroup";
		if (Run()) {
			try {
				mMyHashMap = getHashMapFromXMLByTagName(tagName);
				// When no ProductGroup entries come back, the same response is parsed again for
				// Product entries.
				if(mMyHashMap.size()<=0){
					tagName = "Product";
					mMyHashMap = getHashMapFromXMLByTagName(tagName);
				}
				// Returns true even when both lookups come back empty, so callers must check the
				// map's size.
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

	public HashMap<String, Object> getHashMap() {
		LogTool.FunctionInAndOut(className, "getHashMap", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return mMyHashMap;
	}
}
