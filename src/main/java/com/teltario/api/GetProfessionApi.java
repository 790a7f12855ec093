/*
 * Posts caller credentials and a language to the GetProfessionURL resource and records every
 * returned profession as a pair of value and code in the global MyGlobalVars collections. The
 * constructor prepares the parameters and calls httpPost. Start runs the request through Run and
 * parses the reply.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get profession
 *
 */
public class GetProfessionApi extends ApiBase {
	private String className = "CheckAsusAccountApi";

	public GetProfessionApi() {
		LogTool.FunctionInAndOut(className, "GetProfessionApi", InAndOut.In);
		HashMap<String, String> pHashMap = new HashMap<String, String>();
		pHashMap.put("CallerID", "YOUR_CALLER_ID");
		pHashMap.put("CallerPW", "YOUR_CALLER_PASSWORD");
		// ID, MY and SG always ask for "en-us"; every other language sends the four-part code from
		// getLangFour().
		if (MyGlobalVars.language == CountryUtility.ID
				|| MyGlobalVars.language == CountryUtility.MY
				|| MyGlobalVars.language == CountryUtility.SG) {
			pHashMap.put("Lang", "en-us");
		} else {
			pHashMap.put("Lang", MyGlobalVars.Api.getLangFour());
		}
		// Stored in mHashMap before httpPost is called. getHashMap later returns these request
		// parameters.
		mHashMap = pHashMap;

		httpPost(mContext.getResources().getString(
				R.string.GetProfessionURL));
		LogTool.FunctionInAndOut(className, "GetProfessionApi", InAndOut.Out);
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		if (Run()) {
			try {
				String _StatusCode = mRootElement
						.getElementsByTagName("StatusCode").item(0)
						.getTextContent();
				Node _Message = mRootElement.getElementsByTagName("Message")
						.item(0);
				// A StatusCode of "0" means the service refused the request. Its Message text is
				// appended to errorMsg and Start returns false without reading any entries.
				if (_StatusCode.equals("0")) {
					errorMsg += _Message.getTextContent() + "\n";
					_Bool = false;
				} else {
					NodeList _List = _Message.getChildNodes();
					for (int i = 0; i < _List.getLength(); i++) {
						Node _Node = _List.item(i);
						if (_Node.getNodeName() != "#text") {
							String professionCode = "";
							String professionValue = "";
							for (int j = 0; j < _Node.getChildNodes()
									.getLength(); j++) {
								Node node = _Node.getChildNodes().item(j);
								// Only children named id and value are read. If a tag appears more
								// than once, its later text replaces the earlier.
								if (node.getNodeName().equals("id")) {
									professionCode = node.getTextContent();
								} else if (node.getNodeName().equals("value")) {
									professionValue = node.getTextContent();
								}
							}
							// An entry is dropped unless both its id and its value are non-empty.
							if (!professionCode.equals("")
									&& !professionValue.equals("")) {
								HashMap<String, String> _hashmap = new HashMap<String, String>();
								_hashmap.put(professionValue, professionCode);
								// The list keeps every pair, duplicates included. In
								// professionCode, a repeated value replaces the earlier code.
								// Neither collection is cleared here, so each successful Start
								// adds to what is already there.
								MyGlobalVars.professionCodeArray
										.add(_hashmap);
								MyGlobalVars.professionCode.put(
										professionValue, professionCode);
							}
						}
					}
					LogTool.FunctionReturn(className, "Start", 0);
					_Bool = true;
				}
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				_Bool = false;
			}
		} else {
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
