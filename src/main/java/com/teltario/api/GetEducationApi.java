/*
 * Posts a request for the list of education options, sending caller credentials and a language
 * code, and on success adds each option to the global educationCodeArray and educationCode
 * collections, keyed by its display value. The constructor sends the request through the base
 * class's httpPost. Start calls the inherited Run, reads StatusCode from the base class's root
 * element, and then walks the children of the Message element. The global collections are never
 * cleared, so each successful Start appends to them.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetEducationApi extends ApiBase {
	private String className = "GetEducationApi";

	public GetEducationApi() {
		LogTool.FunctionInAndOut(className, "GetEducationApi", LogTool.InAndOut.In);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CallerID", "YOUR_CALLER_ID");
		params.put("CallerPW", "YOUR_CALLER_PASSWORD");
		// The ID, MY and SG languages are sent as "en-us"; every other language uses the
		// four-letter code from MyGlobalVars.Api.
		if(MyGlobalVars.language == CountryUtility.ID || MyGlobalVars.language == CountryUtility.MY || MyGlobalVars.language == CountryUtility.SG){
			params.put("Lang", "en-us");
		}else{
			params.put("Lang", MyGlobalVars.Api.getLangFour());
		}
		
		// The parameters are handed to the base class through mHashMap before httpPost is called.
		mHashMap = params;
		httpPost(mContext.getResources().getString(R.string.GetEducationURL));
		LogTool.FunctionInAndOut(className, "GetEducationApi", LogTool.InAndOut.Out);
	}
	
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if(this.Run()){
			try {
				// If StatusCode is missing, item(0) is null; the resulting exception is caught and
				// Start returns false.
				String statusCode = mRootElement.getElementsByTagName("StatusCode").item(0).getTextContent();
				LogTool.printLog("QS", "statusCode = " + statusCode);
				Node messageNode = mRootElement.getElementsByTagName("Message").item(0);
				LogTool.printLog("QS", "messageNode = " + messageNode);
				// A StatusCode of "0" means failure: the Message text is appended to errorMsg,
				// followed by a newline.
				if (statusCode.equals("0")) {
					errorMsg += messageNode.getTextContent() + "\n";
					LogTool.FunctionReturn(className, "Start", 0);
					return false;
				}
				// On other statuses, Message holds one child element per option, each with id and
				// value children.
				NodeList nodeList = messageNode.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeName() != "#text") {
						String eduCode = "", eduValuue = "";
						for(int j=0;j<node.getChildNodes().getLength(); j++) {
							Node childnode = node.getChildNodes().item(j);
							if (childnode.getNodeName().equals("id")) {
								eduCode = childnode.getTextContent();
							}else if (childnode.getNodeName().equals("value")) {
								eduValuue = childnode.getTextContent();
							}
						}
						// Entries without an id or without a value are skipped. For example,
						// <x><id>3</id><value>College</value></x> adds {College=3}.
						if (!eduCode.isEmpty() && !eduValuue.isEmpty()) {
							HashMap<String, String> eduMap = new HashMap<String, String>();
							eduMap.put(eduValuue, eduCode);
							MyGlobalVars.educationCodeArray.add(eduMap);
							// Keyed by the display value, so a repeated value overwrites its code
							// here, while the array keeps both entries.
							MyGlobalVars.educationCode.put(eduValuue, eduCode);
						}
					}
				}
				LogTool.FunctionReturn(className, "Start", 1);
				return true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 2);
				return false;
			}
		}else{
			LogTool.FunctionReturn(className, "Start", 3);
			return false;
		}
	}
}
