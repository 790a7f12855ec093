/*
 * Downloads the list of product lines for the current language as XML over HTTP GET and turns each
 * ProductLine element into a map. The constructor chooses the endpoint from MyGlobalVars.language.
 * Start calls Run to fetch the reply and parse it into mRootElement, then walks that root and
 * appends one map per product line to Products, which getProductsList hands out. Start must run
 * first; until then the list is empty.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetProductLineApi extends ApiBase{
	private String className = "GetProductLineApi";
	private String apiUrl;
	/**
	 * One map per ProductLine element, in document order; filled by Start and never cleared.
	 */
	private ArrayList<HashMap<String,String>> Products ;
	public GetProductLineApi(){
		LogTool.FunctionInAndOut(className, "GetProductLineApi", LogTool.InAndOut.In);
		
		Products = new ArrayList<HashMap<String , String>>();

		// CN puts the two-letter code from getLangTwo in the domain, GLOBAL leaves the language
		// out, and any other language adds it as a path segment. No query string follows, since
		// this call takes no parameters.
		if(MyGlobalVars.language == CountryUtility.CN){
			apiUrl = "http://www.teltario.com."+ MyGlobalVars.Api.getLangTwo() +"/GetData.asmx/getProductLine";
		}else if(MyGlobalVars.language == CountryUtility.GLOBAL){
			apiUrl = "http://www.teltario.com/GetData.asmx/getProductLine"; 
		}else{
			apiUrl = "http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getProductLine";
		}
		
		
		LogTool.Message(Log.DEBUG, "JSP", apiUrl);
		LogTool.FunctionInAndOut(className, "GetProductLineApi", LogTool.InAndOut.Out);
	}
	
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;
		try {
			// Sent without parameters, unlike the product information and overview requests.
			HttpResponse response = SelderioHttpGet.getResponse(apiUrl);
			int statusCode = response.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream content = response.getEntity().getContent();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			Document document;
			try {
				// Parsed before the status check, so an unparseable body ends in the catch and Run
				// returns false; the finally closes the stream either way.
				document = builder.parse(content);
			} finally {
				content.close();
			}
			
			mRootElement = document.getDocumentElement();

			if(statusCode == HttpStatus.SC_OK){
				LogTool.FunctionReturn(className, "Run", 0);
				b = true;
			}else {
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, "Run", 1);
				b = false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run",e);
			LogTool.FunctionReturn(className, "Run", 2);
			b = false;
		}
		return b;
	}
	
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		
		Boolean b;
		if(Run()){
			try {
				 NodeList _List ;
				_List = mRootElement.getElementsByTagName("ProductLine");
				LogTool.Message(Log.DEBUG, "selderio", "_List.size = " + _List.getLength());
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String , String >mHashMap = new HashMap<String , String>();
					// Each child whose name is not #text becomes a key with its full text content
					// as the value. A repeated child name keeps only the last value, and a
					// ProductLine with no such children still adds an empty map.
					for (int j = 0;j < _List.item(i).getChildNodes().getLength(); j++) {
						Node node = _List.item(i).getChildNodes().item(j);
						if(_List.item(i).getChildNodes().item(j).getNodeName() != "#text"){
							mHashMap.put(node.getNodeName(), node.getTextContent());
						}
					}
					Products.add(mHashMap);
				}
				LogTool.FunctionReturn(className, "Start", 0);
				b = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start",e);
				LogTool.FunctionReturn(className, "Start", 1);
				b = false;
			}
		}else {
			LogTool.FunctionReturn(className, "Start", 2);
			b = false;
		}
		return b;
	}
	
	public HashMap<String,String> getHashMap() {
		LogTool.FunctionInAndOut(className, "getHashMap", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getHashMap");
		return mHashMap;
	}
	
	public ArrayList<HashMap<String,String>> getProductsList() {
		LogTool.FunctionInAndOut(className, "getProductsList", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getProductsList");
		// Returns the live list, not a copy.
		return Products;
	}
}
