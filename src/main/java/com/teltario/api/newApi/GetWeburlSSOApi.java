/*
 * Performs the same SOAP call as GetUserDataByTicketApi, with the same URL resource, header and
 * body template, but keeps the raw result fields instead of unpacking the member data. Start calls
 * Run, which formats and posts the body, parses the envelope into mRootElement and succeeds only
 * on status 200. Start then copies the text of the first ResultCode, ResultDesc and ReturnData
 * elements into a map that getHashMap returns. ReturnData is stored as the text it holds, without
 * the second parse that GetUserDataByTicketApi performs.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GetWeburlSSOApi extends ApiBase {

	private JSONObject iObj = new JSONObject();

	/**
	 * Log entries from this class are tagged with this value.
	 */
	private String className = "CheckAsusAccountApi";
	private String apiUrl;
	private HashMap<String, String> headprams = new HashMap<String, String>();
	private HashMap<String, String> ssologinWeburlData = new HashMap<String, String>();
	
	private String bodystyle;
	private String apiID;
	private JSONObject mJson;

	public GetWeburlSSOApi(String ApiID,JSONObject json) {
		super();
		LogTool.FunctionInAndOut(className, "GetWeburlSSOApi",
				LogTool.InAndOut.In);

		// The URL comes from the same format-string resource as GetUserDataByTicketApi, filled
		// with MainActivity.MSG_ifdev, and is logged once built.
		apiUrl = String.format(
				mContext.getResources().getString(R.string.GetUserDataByTicketURL),
				MainActivity.MSG_ifdev);
		LogTool.Message(Log.DEBUG, "JSP", "apiUrl = "+ apiUrl);
		HashMap<String, String> headHashMap = new HashMap<String, String>();
		headHashMap.put("Content-Type", "application/soap+xml; charset=utf-8");

		headprams = headHashMap;

		apiID = ApiID;
		mJson = json;
		
		bodystyle = MyGlobalVars.getUserDataByTicketBody;
		
		LogTool.FunctionInAndOut(className, "GetWeburlSSOApi",
				LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {

		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {

			// The four arguments fill the shared template in order: two fixed strings, the API id
			// and the JSON object.
			String body = String.format(
					bodystyle, 
					"YOUR_APP_ID",
					"YOUR_APP_KEY",
					apiID,
					mJson);

			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(apiUrl,
					headprams, body);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

			LogTool.Message(Log.DEBUG, MyGlobalVars.appName,
					"GetWeburlSSOApi = " + statusCode);

			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			Document _Document;
			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory
						.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}
			// The reply is parsed before the status is checked. A well-formed non-200 envelope
			// still replaces mRootElement while Run returns false, and a non-XML body throws into
			// the catch.
			mRootElement = _Document.getDocumentElement();

			if (statusCode == 200) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;

			} else {
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}

		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		}
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if (Run()) {
			try {

				// getElementsByTagName matches the full tag name, including any prefix, at any
				// depth. This differs from the local-name() XPath used in GetUserDataByTicketApi.
				NodeList _List1 = mRootElement.getElementsByTagName("ResultCode");
				NodeList _List2 = mRootElement.getElementsByTagName("ResultDesc");
				NodeList _List3 = mRootElement.getElementsByTagName("ReturnData");

				// A missing element makes item(0) null and throws into the catch, but entries
				// stored before it stay in the map. For example, with no ResultDesc the map keeps
				// ResultCode alone and Start returns false.
				ssologinWeburlData.put("ResultCode", _List1.item(0).getTextContent());
				ssologinWeburlData.put("ResultDesc", _List2.item(0).getTextContent());
				ssologinWeburlData.put("ReturnData", _List3.item(0).getTextContent());

				LogTool.Message(Log.DEBUG, MyGlobalVars.appName, "ReturnData = " + _List3.item(0).getTextContent());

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
	public JSONObject getSSoLoginData(){
		LogTool.FunctionInAndOut(className, "getSSoLoginData", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getSSoLoginData");
		return iObj;
		
	}
	
	public HashMap<String, String> getHashMap(){
		LogTool.FunctionInAndOut(className, "getHashMap", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return ssologinWeburlData;
		
	}
}
