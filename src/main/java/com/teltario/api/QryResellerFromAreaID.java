/*
 * Fetches service-center records as XML over GET and turns each SERVICECENTER_INFO element into a
 * map from child element name to text. The constructor stores a fixed endpoint and the caller's
 * query map. Run sends the request, parses the body into the inherited root element and reports
 * success only for status 200. Start runs Run and then collects one map per matching element into
 * the list that getList returns, which stays empty if Run fails.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class QryResellerFromAreaID extends ApiBase {
	
	private String className = "QryResellerFromAreaID";
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private String apiUrl;
	private HashMap<String,String> prams;
	
	public QryResellerFromAreaID(HashMap<String,String> pHashMap) {
		LogTool.FunctionInAndOut(className, "QryResellerFromAreaID", LogTool.InAndOut.In);
		apiUrl = "http://support.vendor.example/mobile_app/servicecenter_info_by_area.aspx?";
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "QryResellerFromAreaID", LogTool.InAndOut.Out);
	}
	
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			HttpResponse mResponse;
			mResponse = SelderioHttpGet.getResponse(apiUrl, prams);
			int status =mResponse.getStatusLine().getStatusCode();
	
			// Logged ahead of parsing so the status is on record even when the body turns out not
			// to be XML.
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = "+status);
	
			InputStream inputStream = mResponse.getEntity().getContent();
	
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
	
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Each external entity or DTD reference resolves to an empty document, so the parser
			// never fetches an outside DTD named in a DOCTYPE.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A parse failure throws into the catch and returns false regardless of the status
			// code read above.
			Document document = builder.parse(inputStream);
			mRootElement = document.getDocumentElement();

			if(status == 200) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;
			}
			else {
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
				// Collects matching elements from the whole tree in document order; an element
				// with children ADDR and TEL yields a map with just those two keys.
				NodeList mNodeList = mRootElement.getElementsByTagName("SERVICECENTER_INFO");
				for(int i = 0 ; i < mNodeList.getLength(); i++) {
					HashMap<String,String> hashmap = new HashMap<String,String>();
					for(int j = 0 ; j < mNodeList.item(i).getChildNodes().getLength(); j++) {
						Node node = mNodeList.item(i).getChildNodes().item(j);
						// Only element children are kept, and a repeated child name keeps the text
						// of its last occurrence.
						if(mNodeList.item(i).getChildNodes().item(j).getNodeName() != "#text")
							hashmap.put(node.getNodeName(), node.getTextContent());
					}
					// Results accumulate across Start calls because the list is never reset.
					mList.add(hashmap);
				}
				LogTool.FunctionReturn(className, "Start", 0);
				return true;
			}  catch(Exception e) {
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
	 * Returns the same list object Start fills, so later Start calls change what an earlier caller
	 * holds.
	 */
	public ArrayList<HashMap<String,String>> getList(){
		LogTool.FunctionInAndOut(className, "getList", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getList");
		return mList;
	}

}
