/*
 * Fetches the overview texts of one product as XML over HTTP GET, using query parameters supplied
 * by the caller and an endpoint chosen from MyGlobalVars.language. Start calls Run, which stores
 * the parsed root in mRootElement and succeeds only on HTTP 200. Start then copies the text of the
 * first ProductOverviewContent, SpecialProductOverviewContent and BusinessProductOverviewContent
 * elements into ProductOverviewHash under those same names. getProductOverviewHash returns an
 * empty map until Start has run.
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
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetProductOverview extends ApiBase {
	private String className = "GetProductOverview";
	private HashMap<String,String> prams;
	private String apiUrl;
	/**
	 * Keys are the three element names read in Start; a key is absent when Start stopped before
	 * reaching it.
	 */
	private HashMap<String,String> ProductOverviewHash;
	
	public GetProductOverview(HashMap<String,String> pHashMap){
		LogTool.FunctionInAndOut(className, "GetProductOverview", LogTool.InAndOut.In);
		
		ProductOverviewHash = new HashMap<String, String>();
		prams = pHashMap;
		
		// CN puts the two-letter code from getLangTwo in the domain, GLOBAL leaves the language
		// out, and any other language adds it as a path segment before GetData.asmx.
		if(MyGlobalVars.language == CountryUtility.CN){
			apiUrl = "http://www.teltario.com."+ MyGlobalVars.Api.getLangTwo() +"/GetData.asmx/getProductOverview?";
		}else if(MyGlobalVars.language == CountryUtility.GLOBAL){
			apiUrl = "http://www.teltario.com/GetData.asmx/getProductOverview?";
		}else{
			apiUrl = "http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getProductOverview?";
		}
		
		LogTool.FunctionInAndOut(className, "GetProductOverview", LogTool.InAndOut.Out);
	}
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;
		try {
			HttpResponse response = SelderioHttpGet.getResponse(apiUrl,prams);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream content = response.getEntity().getContent();
			
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			Document document;
			try {
				// The body is parsed before the status is looked at, so a reply that is not XML
				// makes Run return false through the catch; the finally closes the stream either
				// way.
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
				// Each lookup takes the first match at any depth; a missing element gives null
				// here.
				Node node = mRootElement.getElementsByTagName("ProductOverviewContent").item(0);
				Node node_s = mRootElement.getElementsByTagName("SpecialProductOverviewContent").item(0);
				Node node_b = mRootElement.getElementsByTagName("BusinessProductOverviewContent").item(0);
				// The checks run in order, so a null node throws at its own check. A missing
				// ProductOverviewContent stores nothing, a missing SpecialProductOverviewContent
				// leaves only the first entry, and in both cases Start returns false.
				if(node.getNodeName() != "#text"){
					ProductOverviewHash.put("ProductOverviewContent",node.getTextContent());
				}
				if(node_s.getNodeName() != "#text"){
					ProductOverviewHash.put("SpecialProductOverviewContent", node_s.getTextContent());
				}
				if(node_b.getNodeName() != "#text"){
					ProductOverviewHash.put("BusinessProductOverviewContent", node_b.getTextContent());
				}
				
				LogTool.FunctionReturn(className, "Start", 0);
				b = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start",e);
				LogTool.FunctionReturn(className, "Start", 1);
				b = false;
			}
		}else{
			LogTool.FunctionReturn(className, "Start", 2);
			b = false;
		}
		
		return b;
	}
	public HashMap<String,String> getProductOverviewHash(){
		LogTool.FunctionInAndOut(className, "getProductOverviewHash", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getProductOverviewHash");
		// Returns the internal map, not a copy.
		return ProductOverviewHash;
	}
}
