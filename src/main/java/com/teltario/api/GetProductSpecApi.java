/*
 * Requests a product's specification with the caller's parameters as the query string and turns
 * each spec_item_group element of the XML reply into a nested map. Start runs the base Run first
 * and then fills mMyHashMap, which getHashMap returns. The query is built the same way as in the
 * other product calls.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get Product Spec
 *
 */
public class GetProductSpecApi extends ApiBase {

	private String className = "GetProductSpecApi";
	/**
	 * Three levels: "ProductGroup"+i maps to one group. The group maps "spec_item_group_name" and
	 * "item "+j to small maps, and each small map goes from a child tag name to its text. This map
	 * is never cleared, so calling Start again overwrites entries with the same keys.
	 */
	HashMap<String, HashMap<String, HashMap<String, String>>> mMyHashMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		
	public GetProductSpecApi(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetProductSpecApi", InAndOut.In);
		
		// For example {id=5} gives ...getProductSpec?&id=5. Pair order follows the HashMap.
		StringBuilder _Builder = new StringBuilder("http://www.product-site.example/GenerateXMLService.asmx/getProductSpec?");
	    Set<Map.Entry<String, String>> _EntrySet = pHashMap.entrySet(); 
	    for (Map.Entry<String, String> entry : _EntrySet) {
	    	_Builder.append("&");
	    	_Builder.append(entry.getKey()).append("=");
	    	_Builder.append(entry.getValue());
		}
	    mHttpGet = new HttpGet(_Builder.toString());
	    
		LogTool.FunctionInAndOut(className, "GetProductSpecApi", InAndOut.Out);
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		
		if (Run()) {
			try {
				NodeList _List = mRootElement.getElementsByTagName("spec_item_group");
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, HashMap<String, String>> _Map = new HashMap<String, HashMap<String, String>>();
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						Node _Node = _List.item(i).getChildNodes().item(j);
						if (_List.item(i).getChildNodes().item(j).getNodeName() != "#text") {
							HashMap<String, String> _Map2 = new HashMap<String, String>();
							// Logs every element child name under the tag "selderio".
							LogTool.Message( Log.INFO, "selderio", _Node.getNodeName());
							// The group's name element has no useful children, so its own text is
							// stored and the child loop is skipped.
							if( _Node.getNodeName().equals("spec_item_group_name")){
								_Map2.put( _Node.getNodeName(), _Node.getTextContent());						
								_Map.put("spec_item_group_name", _Map2);
								continue;
							}
							
							for(int k=0;k<_Node.getChildNodes().getLength();k++){
								Node _Node2 = _Node.getChildNodes().item(k);
								if (_Node2.getNodeName() != "#text") {
									_Map2.put(_Node.getChildNodes().item(k).getNodeName(), _Node.getChildNodes().item(k).getTextContent());
								}
							}
							// j counts every child, including #text nodes, so keys can skip
							// numbers. With children #text, spec_item_group_name, #text,
							// spec_item, the item is stored as "item 3".
							_Map.put("item " + j, _Map2);
						}
					}
					mMyHashMap.put("ProductGroup" + i, _Map);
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
	
	public HashMap<String, HashMap<String, HashMap<String, String>>> getHashMap() {
		LogTool.FunctionInAndOut(className, "getHashMap", InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return mMyHashMap;
	}

}
