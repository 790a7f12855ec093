/*
 * Builds a getProductOverview query from the caller's parameter map and copies the children of the
 * content elements in the XML reply into the inherited mHashMap. The constructor only prepares
 * mHttpGet. Start calls the base Run and then walks mRootElement, and getHashMap hands back the
 * result.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get Product Overview
 *
 */
public class GetProductOverview extends ApiBase {

	private String className = "GetProductOverview";
	
	public GetProductOverview(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetProductOverview", InAndOut.In);
		
		// The base address ends in '?' and every pair is written as '&key=value', so {id=5,
		// lang=en} becomes ...getProductOverview?&id=5&lang=en. Pairs come in HashMap iteration
		// order, and keys and values are appended as given.
		StringBuilder _Builder = new StringBuilder("http://www.product-site.example/GenerateXMLService.asmx/getProductOverview?");
	    Set<Map.Entry<String, String>> _EntrySet = pHashMap.entrySet(); 
	    for (Map.Entry<String, String> entry : _EntrySet) {
	    	_Builder.append("&");
	    	_Builder.append(entry.getKey()).append("=");
	    	_Builder.append(entry.getValue());
		}
	    mHttpGet = new HttpGet(_Builder.toString());
	    
		LogTool.FunctionInAndOut(className, "GetProductOverview", InAndOut.Out);
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		
		// Failure paths of Start: if Run fails it returns false with code 2; if parsing throws it
		// returns false with code 1.
		if (Run()) {
			try {
				NodeList _List = mRootElement.getElementsByTagName("content");
				for (int i = 0; i < _List.getLength(); i++) {
					// A fresh map for each content element means only the last element's children
					// are left once the loop ends.
					mHashMap = new HashMap<String, String>();
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						Node _Node = _List.item(i).getChildNodes().item(j);
						// Skips the #text whitespace nodes. A duplicate tag overwrites the text
						// stored for an earlier one.
						if (_List.item(i).getChildNodes().item(j).getNodeName() != "#text") {
							mHashMap.put(_Node.getNodeName(), _Node.getTextContent());
						}
					}
				}
				LogTool.FunctionReturn(className, "Start", 0);
				_Bool = true;
			} catch (Exception e) {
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
	
	public HashMap<String, String> getHashMap() {
		LogTool.FunctionInAndOut(className, "getHashMap", InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return mHashMap;
	}

}
