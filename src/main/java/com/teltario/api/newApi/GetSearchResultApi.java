/*
 * Runs a site search of one kind and turns the XML reply into a list of maps for that kind. The
 * constructor picks the endpoint by language and keeps the caller's parameter map, whose type
 * entry "0", "1" or "2" selects news, products or awards. Start calls Run to fetch and parse,
 * collects one map per matching element, and stores the list in the field for that type, which its
 * getter returns. The other two lists keep whatever earlier calls stored.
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

public class GetSearchResultApi extends ApiBase {
	private String className = "GetSearchResultApi";	
	
	/**
	 * One list per search kind, each starting empty; Start replaces only the list that matches
	 * mType.
	 */
	private ArrayList<HashMap<String, String>> searchNewsData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> searchProductsData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> searchAwardsData = new ArrayList<HashMap<String, String>>();
	private String apiUrl;
	private HashMap<String, String> prams;
	private String mType;	
	
	public GetSearchResultApi(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetSearchResultApi", LogTool.InAndOut.In);
		
		// GLOBAL and CN each have a fixed host; any other language puts the value of getLangTwo()
		// into the path.
		if(MyGlobalVars.language == CountryUtility.GLOBAL)
			apiUrl = "http://www.teltario.com/GetData.asmx/getSearchResult?";
		else if(MyGlobalVars.language == CountryUtility.CN){
			apiUrl = "http://www.teltario.com.cn/GetData.asmx/getSearchResult?";		
		}
		else
			apiUrl = "http://www.teltario.com/"+MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getSearchResult?";

		prams = pHashMap;
		LogTool.Message(Log.DEBUG, "selderio", "prams = " + prams);
		
		// The whole map, type entry included, is also sent as the request parameters. A null map
		// throws here. A missing type leaves mType null, so mType.equals throws in Start and Start
		// returns false.
		mType = pHashMap.get("type");
		LogTool.Message(Log.DEBUG, "selderio", "mType1 = " + mType);
		LogTool.FunctionInAndOut(className, "GetSearchResultApi", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;

		try {
			// The two extra arguments evaluate to 10000 and 20000 and go to the GET helper along
			// with the URL and parameters.
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams, 10*1000, 10*2000);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			Document _Document;
			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				// External entity and DTD references resolve to empty input instead of the parser
				// opening their system ids.
				_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}
			// Parsing happens before the status check, so a non-200 reply that parses still
			// replaces mRootElement while Run returns false.
			mRootElement = _Document.getDocumentElement();
			
			if (statusCode == HttpStatus.SC_OK) {
				LogTool.FunctionReturn(className, "Run", 0);
				b = true;
			} else {
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, "Run", 1);
				b = false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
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
				LogTool.Message(Log.DEBUG, "selderio", "Start_mType = " + mType);
				ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

				NodeList _List;
				
				// Any type other than 0 and 1 searches Award elements, but only type 2 stores the
				// result. A type of 3, for example, parses awards and leaves all three lists
				// unchanged.
				if (mType.equals("0")) {		
					_List = mRootElement.getElementsByTagName("news");
					LogTool.Message(Log.DEBUG, "selderio", "_List = " + _List);
				} else if (mType.equals("1")) {
					_List = mRootElement.getElementsByTagName("Product");
					LogTool.Message(Log.DEBUG, "selderio", "_List = " + _List);
				} else {
					_List = mRootElement.getElementsByTagName("Award");
				}
				
				// getElementsByTagName matches elements at any depth in document order. Each match
				// becomes one map from child node name to text, and a later duplicate name
				// overwrites an earlier one.
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						Node _Node = _List.item(i).getChildNodes().item(j);						
						if (_Node.getNodeName() != "#text")
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
					}
					
					data.add(_HashMap);
				}
				
				// The whole list is replaced, so a second Start of the same type discards the
				// earlier results instead of appending to them.
				if (mType.equals("0")) {		
					searchNewsData = data;
				}
				else if (mType.equals("1")) {
					LogTool.Message(Log.DEBUG, "selderio", "data11 = " + data);
					searchProductsData = data;
				} else if (mType.equals("2")) {
					LogTool.Message(Log.DEBUG, "selderio", "data22 = " + data);
					searchAwardsData = data;
				}

				LogTool.FunctionReturn(className, "Start", 0);
				b = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				b = false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			b = false;
		}
		
		return b;
	}
	
	public ArrayList<HashMap<String, String>> getSearchNewsData() {
		LogTool.FunctionInAndOut(className, "getSearchNewsData", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getSearchNewsData");
		
		return searchNewsData;
	}	

	public ArrayList<HashMap<String, String>> getSearchProductsData() {
		LogTool.FunctionInAndOut(className, "getSearchProductsData", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getSearchProductsData");
		
		return searchProductsData;
	}
	
	public ArrayList<HashMap<String, String>> getSearchAwardsData() {
		LogTool.FunctionInAndOut(className, "getSearchAwardsData", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getSearchAwardsData");
		
		return searchAwardsData;
	}	
}
