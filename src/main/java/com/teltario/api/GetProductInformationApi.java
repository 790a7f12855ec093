/*
 * Fetches product information from the address in the QryProductInformationURL string resource and
 * turns the children of the reply's content elements into a map from tag name to text. The
 * constructor passes that address both to the base constructor and to httpGet. Start then runs the
 * request through the inherited Run and reads mRootElement, and getHashMap returns the map it
 * built.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get Product Information
 *
 */
public class GetProductInformationApi extends ApiBase {

	private String className = "GetProductInformationApi";
	/**
	 * Start replaces this with a new map for each content element, so afterwards it holds only the
	 * last element's children. It stays empty when Run fails or the reply has no content element.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();
	
	public GetProductInformationApi(HashMap<String, String> pHashMap) {
		super(mContext.getResources().getString(R.string.QryProductInformationURL), pHashMap);
		LogTool.FunctionInAndOut(className, "GetProductInformationApi", InAndOut.In);
		httpGet(mContext.getResources().getString(R.string.QryProductInformationURL));
		LogTool.FunctionInAndOut(className, "GetProductInformationApi", InAndOut.Out);
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		
		// Return codes logged by Start: 2 when Run fails, 1 when parsing throws, 0 on success.
		if (Run()) {
			try {
				NodeList _List = mRootElement.getElementsByTagName("content");
				for (int i = 0; i < _List.getLength(); i++) {
					mHashMap = new HashMap<String, String>();
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						Node _Node = _List.item(i).getChildNodes().item(j);
						// Children named #text are the whitespace between elements, and only
						// element children are kept. A tag that repeats keeps the text of its last
						// occurrence.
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
