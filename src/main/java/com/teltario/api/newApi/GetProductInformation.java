/*
 * Fetches product details for the current language as XML over HTTP GET and turns them into two
 * image lists and a feature text. The constructor picks the endpoint from MyGlobalVars.language
 * and keeps the caller's query parameters. Start calls Run, which downloads the reply and parses
 * it into mRootElement, and on success reads that root. Callers must call Start before the
 * getters, which otherwise return empty lists and a null feature string.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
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

public class GetProductInformation extends ApiBase {
	private String className = "GetProductInformation";
	
	/**
	 * Text of the first ProductFeature element; stays null until Start gets past the image loop
	 * and finds that element.
	 */
	private String Featuredata ;
	private String apiUrl;
	private HashMap<String,String> prams;
	
	/**
	 * Index-aligned with productInformationSmallArray: entry i of both comes from the same Image
	 * element, and each map is keyed by the element name. Neither list is cleared, so a second
	 * successful Start appends to what the first one left.
	 */
	private ArrayList<HashMap<String, String>> productInformationArray = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> productInformationSmallArray = new ArrayList<HashMap<String, String>>();
	
	public GetProductInformation(HashMap<String,String> pHashMap){
		LogTool.FunctionInAndOut(className, "GetProductInformation", LogTool.InAndOut.In);
		
		apiUrl = mContext.getResources().getString(R.string.GetProductInformationURL);
		prams = pHashMap;
		
		// Three host forms: for CN the two-letter code from getLangTwo becomes the domain suffix,
		// for GLOBAL the path has no language part, and for any other language the code is a path
		// segment, e.g. de gives /de/GetData.asmx/getProductInformation?.
		if(MyGlobalVars.language == CountryUtility.CN){
			apiUrl = "http://www.teltario.com."+ MyGlobalVars.Api.getLangTwo() +"/GetData.asmx/getProductInformation?";
		}else if(MyGlobalVars.language == CountryUtility.GLOBAL){
			apiUrl = "http://www.teltario.com/GetData.asmx/getProductInformation?";
		}else{
			apiUrl = "http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getProductInformation?";
		}
		
		LogTool.FunctionInAndOut(className, "GetProductInformation", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;
		try {
			// The query parameters passed to the constructor are sent with this GET.
			HttpResponse response = SelderioHttpGet.getResponse(apiUrl, prams);
			int statusCode = response.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream content = response.getEntity().getContent();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			Document document;
			try {
				// The body is parsed before the status is checked, so a non-XML error body throws
				// here and Run returns false through the catch; the stream is closed whether or
				// not parsing succeeds.
				document = builder.parse(content);
			} finally {
				content.close();
			}
			
			mRootElement = document.getDocumentElement();

			// Only HTTP 200 counts as success, even though mRootElement is already set from
			// whatever body came back.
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
			b = false;
		}
		return b;
	}
	
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		
		Boolean b;
		if (Run()) {
			try {
				NodeList _List;
				// Matches Image elements at any depth under the root, in document order.
				_List = mRootElement.getElementsByTagName("Image");
				Node node;
				for (int i = 0; i < _List.getLength(); i++) {
					node = _List.item(i);
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					HashMap<String, String> mHashMData = new HashMap<String, String>();
					if (node.getNodeName() != "#text") {
						String data = node.getTextContent();
						// swap the _500 size suffix for the _215 and _75 variants
						String data_high = data.replaceAll("_500", "_215");
						mHashMap.put(node.getNodeName(), data_high);
						String data_small = data.replaceAll("_500", "_75");
						mHashMData.put(node.getNodeName(), data_small);
					}
					// Both maps are added on every pass, even when empty, so the two lists keep
					// the same length and order.
					productInformationArray.add(mHashMap);
					productInformationSmallArray.add(mHashMData);
				}
				// the first image entry is dropped
				if (!productInformationArray.isEmpty()) {
					// Removing index 0 from both lists together keeps them aligned; with a single
					// Image element both lists end up empty.
					productInformationArray.remove(0);
					productInformationSmallArray.remove(0);
				}
				NodeList fourList = mRootElement.getElementsByTagName("ProductFeature");
				// If there is no ProductFeature element, item(0) is null and the next line throws;
				// Start then returns false, though the image lists have already been filled.
				Node featureNode = fourList.item(0);
				Featuredata = featureNode.getTextContent();
				
				LogTool.FunctionReturn(className, "Start", 0);
				b = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start",e);
				LogTool.FunctionReturn(className, "Start", 1);
				b = false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			b = false;
		}
		return b;
	}
	
	public ArrayList<HashMap<String, String>> getProductInformationArray(){
		LogTool.FunctionInAndOut(className, "getProductInformationArray", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getProductInformationArray");
		// Returns the internal list itself, so changes made by the caller are seen by this object.
		return productInformationArray;
	}
	
	public ArrayList<HashMap<String, String>> getProductInformationSmallArray(){
		LogTool.FunctionInAndOut(className, "getProductInformationSmallArray", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getProductInformationSmallArray");
		return productInformationSmallArray;
	}

	public String getProductFeature(){
		LogTool.FunctionInAndOut(className, "getProductFeature", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getProductFeature");
		return Featuredata;
	}
}
