/*
 * Exchanges a ticket for the signed-in member's profile through a SOAP call and exposes it as a
 * flat map. The constructor fixes the endpoint, the SOAP content type and the body template. Start
 * calls Run, which formats the body, posts it and parses the envelope into the _Document field
 * that Start then queries. Start checks the ResultCode, parses the escaped XML held in ReturnData
 * as a second document, stores each field of its first Member element under a key renamed by
 * ResetLoginData, and adds two settings from the global login data. getHashMap returns that map,
 * which stays empty until Start succeeds.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetUserDataByTicketApi extends ApiBase {
	private String className = "GetUserDataByTicketApi";
	private Document _Document;
	private String apiUrl;
	private HashMap<String, String> headprams = new HashMap<String, String>();
	private HashMap<String, String> ssoUserData = new HashMap<String, String>();

	private String bodystyle;
	private String apiID;
	private JSONObject mJson;

	public GetUserDataByTicketApi(String ApiID, JSONObject json) {
		super();
		LogTool.FunctionInAndOut(className, "GetUserDataByTicketApi", LogTool.InAndOut.In);

		// The URL resource is used as a format string and is filled with MainActivity.MSG_ifdev.
		apiUrl = String.format(
				mContext.getResources().getString(R.string.GetUserDataByTicketURL),
				MainActivity.MSG_ifdev);

		HashMap<String, String> headHashMap = new HashMap<String, String>();
		// This is the media type for SOAP 1.2 requests, and it is the only header sent.
		headHashMap.put("Content-Type", "application/soap+xml; charset=utf-8");

		headprams = headHashMap;
		apiID = ApiID;
		mJson = json;
		bodystyle = MyGlobalVars.getUserDataByTicketBody;
		LogTool.FunctionInAndOut(className, "GetUserDataByTicketApi", LogTool.InAndOut.Out);

	}

	@Override
	protected Boolean Run() {

		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);

		try {

			// The template from MyGlobalVars receives four arguments in order: two fixed strings,
			// the API id, and the JSON object, which a %s placeholder renders through its
			// toString.
			String body = String.format(
					bodystyle,
					"YOUR_APP_ID",
					"YOUR_APP_KEY",
					apiID,
					mJson);

			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(apiUrl,
					headprams, body);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, MyGlobalVars.appName, "statusCode = "
					+ statusCode);

			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory
						.newInstance();
				// Namespace awareness keeps the SOAP namespaces on the elements. The XPath queries
				// in Start match on local-name() and so work whatever prefix the server uses.
				_Factory.setNamespaceAware(true);

				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}
			// The body is parsed before the status check. A non-XML error reply fails through the
			// catch, and a well-formed one still makes Run return false.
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

				XPath xpath = XPathFactory.newInstance().newXPath();
				// Walks Envelope/Body/callResponse/callResult/ResultCode by local name only, so it
				// matches with any namespace prefix or with none.
				String checkResultCode = "/*[local-name() = 'Envelope']"
						+ "/*[local-name() = 'Body']"
						+ "/*[local-name() = 'callResponse']"
						+ "/*[local-name() = 'callResult']"
						+ "/*[local-name() = 'ResultCode']";
				NodeList ResultCode = (NodeList) xpath.evaluate(
						checkResultCode, _Document, XPathConstants.NODESET);
				// If no ResultCode element exists, item(0) is null and the next line throws, which
				// the catch turns into a false result.
				Node Result = ResultCode.item(0);
				//12.Ticket expired
				if(Result.getTextContent().equals("12")) {
					// This early return leaves errorMsg set for the caller and skips the Start
					// return log. No other failure path in this class assigns errorMsg.
					errorMsg = "ticket expired";
					return false;
				}

				String tt = "/*[local-name() = 'Envelope']"
						+ "/*[local-name() = 'Body']"
						+ "/*[local-name() = 'callResponse']"
						+ "/*[local-name() = 'callResult']"
						+ "/*[local-name() = 'ReturnData']";

				NodeList nodes = (NodeList) xpath.evaluate(tt, _Document,
						XPathConstants.NODESET);
				Node nodefirst = nodes.item(0); 
				// ReturnData holds an XML document as escaped text, so its text content is the
				// serialized inner document rather than child nodes.
				String content = nodefirst.getTextContent(); 

				DocumentBuilderFactory _Factory = DocumentBuilderFactory
						.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();

				InputStream is = new ByteArrayInputStream(
						content.getBytes("utf-8"));
				// The text is parsed from UTF-8 bytes into a second, separate document, and the
				// envelope in _Document is left as it was.
				Document _Document11 = _Builder.parse(is);
				String messageNode = "/DocumentElement/Member";

				NodeList nodesList = (NodeList) xpath.evaluate(messageNode,
						_Document11, XPathConstants.NODESET);
				// Only the first Member is read. If there is no Member, node is null and the loop
				// throws into the catch.
				Node node = nodesList.item(0);
				for (int j = 0; j < node.getChildNodes().getLength(); j++) {
					Node _Node = node.getChildNodes().item(j);
					if (node.getChildNodes().item(j).getNodeName() != "#text") {
						// Keys are renamed before they are stored, so a <home_voice> child becomes
						// the "Phone" entry. A repeated key keeps its last value, and the map is
						// not cleared between calls.
						ssoUserData.put(ResetLoginData(_Node.getNodeName()),
								_Node.getTextContent());
					}
				}

				// These two entries come from the global login data, not from the reply.
				ssoUserData.put("AddFriendType", MyGlobalVars.loginData.get("AddFriendType"));
				ssoUserData.put("AddMessageType", MyGlobalVars.loginData.get("AddMessageType"));

				LogTool.Message(Log.DEBUG, MyGlobalVars.appName, "ssoUserData = "+ ssoUserData);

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

	/**
	 * Maps the server's snake_case tag names onto the key names stored in ssoUserData. For
	 * example, "experience_value" becomes "Receive" and "home_voice" becomes "Phone", while any
	 * other name, such as "email", is returned unchanged. Matching is exact and case-sensitive.
	 */
	public String ResetLoginData(String Key) {
		LogTool.FunctionInAndOut(className, "ResetLoginData",
				LogTool.InAndOut.In);
		String RKey = "";
		if (Key.equals("login")) {
			RKey = "LoginID";
		} else if (Key.equals("first_name")) {
			RKey = "FirstName";
		} else if (Key.equals("last_name")) {
			RKey = "LastName";
		} else if (Key.equals("nick_name")) {
			RKey = "NickName";
		} else if (Key.equals("cus_id")) {
			RKey = "Cus_id";
		} else if (Key.equals("type")) {
			RKey = "Type"; // member Type
		} else if (Key.equals("state")) {
			RKey = "State"; // state
		} else if (Key.equals("title")) {
			RKey = "Title"; // title
		} else if (Key.equals("experience_value")) {
			RKey = "Receive";// exp_value
		} else if (Key.equals("country")) {
			RKey = "Country";
		} else if (Key.equals("city")) {
			RKey = "City";
		} else if (Key.equals("addr1")) {
			RKey = "Addr1";
		} else if (Key.equals("birthdate")) {
			RKey = "Birthdate";
		} else if (Key.equals("zipcode")) {
			RKey = "Zipcode";
		} else if (Key.equals("home_voice")) {
			RKey = "Phone";
		} else if (Key.equals("education")) {
			RKey = "Education";
		} else if (Key.equals("professional")) {
			RKey = "Professional";
		} else {
			RKey = Key;
		}
		LogTool.FunctionReturn(className, "ResetLoginData", 2);
		return RKey;
	}

	public HashMap<String, String> getHashMap() {
		LogTool.FunctionInAndOut(className, "getHashMap", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return ssoUserData;

	}

}
