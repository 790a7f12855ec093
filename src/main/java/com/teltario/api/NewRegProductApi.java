/*
 * Registers a product serial number for the logged-in customer through a SOAP request and pulls
 * the status out of the reply. The constructor reads the endpoint from resources, sets a SOAP 1.2
 * content type and takes the body template from the shared globals. Run fills the template with
 * three app values, the login ticket, the customer id and the serial, posts it and parses the XML
 * reply into document. Start then finds the RegProductResult element, reads its text as JSON and
 * stores StatusCode and Message in the inherited map that getHashMap returns.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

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

public class NewRegProductApi extends ApiBase {


	private String className = "NewRegProductApi";
	private String apiUrl;
	private HashMap<String,String> headprams = new HashMap<String,String>();
	private Document document;
	/**
	 * A format template whose placeholders are filled in Run, in the argument order given there.
	 */
	private String bodystyle;
	private String sn;

	public NewRegProductApi(String _sn) {
		LogTool.FunctionInAndOut(className, "NewRegProductApi", LogTool.InAndOut.In);
		apiUrl = mContext.getResources().getString(R.string.RegProduct);
		HashMap<String,String> headHashMap = new HashMap<String,String>();
		headHashMap.put("Content-Type", "application/soap+xml; charset=utf-8");
		headprams  = headHashMap;
		bodystyle = MyGlobalVars.RegProduct;
		this.sn = _sn;
		LogTool.FunctionInAndOut(className, "NewRegProductApi", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			// The six values fill the template's placeholders in this order; Ticket and Cus_id
			// come from the login data set by LoginApi.Start.
			String bodyData = String.format(bodystyle, "YOUR_APP_ID", "YOUR_APP_ACCOUNT", "YOUR_APP_SECRET", MyGlobalVars.loginData.get("Ticket"), MyGlobalVars.loginData.get("Cus_id"), this.sn);
	
			HttpResponse mResponse;
			mResponse = SelderioHttpPost.getResponse(apiUrl, headprams, bodyData);
			int status =mResponse.getStatusLine().getStatusCode();
	
			InputStream inputStream = mResponse.getEntity().getContent();
	
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace-aware parsing gives each element a local name, which the local-name()
			// tests in Start match whatever SOAP prefixes the reply uses.
			factory.setNamespaceAware(true);
	
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				document = builder.parse(inputStream);
			} finally {
				// The stream is closed even when parsing throws; that exception then reaches the
				// outer catch and Run returns false.
				inputStream.close();
			}
			mRootElement = document.getDocumentElement();

			// The reply is parsed before the status check, so a non-200 reply still lands in
			// document, but Start never reads it because Run returns false.
			if(status == 200) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			}
			else {
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}
		
		}catch(Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		}
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if(this.Run()) {
			try {
				XPathFactory xpathFactory = XPathFactory.newInstance();
				XPath xpath = xpathFactory.newXPath();
				// Matching on local-name() walks Envelope, Body, RegProductResponse and
				// RegProductResult without binding any namespace prefix.
				String checkResultCode = "/*[local-name() = 'Envelope']/" +
						"*[local-name() = 'Body']/" + 
						"*[local-name() = 'RegProductResponse']/" +
						"*[local-name() = 'RegProductResult']";
				NodeList nodeList = (NodeList)xpath.evaluate(checkResultCode, document, XPathConstants.NODESET);
				Node Result = nodeList.item(0);
				JSONObject jobj;
				try {
					// With no match, item(0) is null and getTextContent throws here, so Start
					// returns false; text that is not JSON fails the same way.
					jobj = new JSONObject(Result.getTextContent());
				} catch(Exception e) {
					LogTool.FunctionException(className, "Start", e);
					LogTool.FunctionReturn(className, "Start", 0);
					return false;
				}
				// A fresh map replaces any earlier result; a result text of
				// {"StatusCode":"1","Message":"OK"} yields exactly those two entries, and a
				// missing key makes getString throw into the outer catch.
				mHashMap = new HashMap<String,String>();
				mHashMap.put("StatusCode", jobj.getString("StatusCode"));
				mHashMap.put("Message", jobj.getString("Message"));
				
				LogTool.FunctionReturn(className, "Start", 1);
				return true;
			}  catch(Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 2);
				return false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 3);
			return false;
		}

	}
	
	public HashMap<String, String> getHashMap(){
		LogTool.FunctionInAndOut(className, "getHashMap", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getHashMap");
		return mHashMap;
	}

}
