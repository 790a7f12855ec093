/*
 * Runs the advanced-search query against the product web service and turns each Product element of
 * the XML reply into a map with the keys Image, ProductHashedId and ProductName. The constructor
 * picks the endpoint from the current language. Start calls Run to fetch and parse the body into
 * the inherited root element, then reads three fields from every Product, switching the image link
 * to a larger variant. getSearchProduct hands out the filled list after Start returns true.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetFilterAdvancedSearchResultApi extends ApiBase{
private String className="GetFilterAdvancedSearchResultApi";
	
	/**
	 * Holds one map per Product in document order. Start appends to it and nothing here clears it.
	 */
	private ArrayList<HashMap<String, String>> HotProductNodeArray = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> prams;
	
	private String apiUrl;

	@SuppressWarnings("static-access")
	public GetFilterAdvancedSearchResultApi(HashMap<String, String> pHashMap){
		final String funcName ="GetFilterAdvancedSearchResultApi";
		LogTool.FunctionInAndOut(className, funcName, InAndOut.In);
		this.prams = pHashMap;
		// There are three URL shapes. For CN the two-letter code is part of the host name, for
		// GLOBAL no language appears, and for any other language the code is a path segment after
		// the host.
		if(MyGlobalVars.language == CountryUtility.CN){
			this.apiUrl ="http://www.vendor."+MyGlobalVars.Api.getLangTwo()+".example/GetData.asmx/getFilterAdvancedSearchResult?";
		}else if(MyGlobalVars.language == CountryUtility.GLOBAL){
			this.apiUrl ="http://www.vendor.example/GetData.asmx/getFilterAdvancedSearchResult?";
		}else{
			this.apiUrl ="http://www.vendor.example/"+MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getFilterAdvancedSearchResult?";
		}
		LogTool.FunctionInAndOut(className, funcName, InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		final String funcName="Run";
		LogTool.FunctionInAndOut(className, funcName, InAndOut.In);
		Boolean result =false;
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(this.apiUrl, this.prams);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = "+statusCode);
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			_Factory.setNamespaceAware(true);
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			// External entity and DTD references resolve to an empty input, so nothing beyond the
			// response body is read.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				// The stream is closed in finally, so it is released even when parse throws.
				_InputStream.close();
			}
			// mRootElement is replaced before the status is checked. A non-200 reply that still
			// parses yields false, and unparsable content throws into the catch and also yields
			// false.
			mRootElement = _Document.getDocumentElement();
			if(statusCode == 200){
				result = true;
				LogTool.FunctionReturn(className, funcName, 0);
			}else{
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, funcName, 1);
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, funcName, e);
			LogTool.FunctionReturn(className, funcName, 2);
		}
		return result;
	}

	@Override
	public Boolean Start() {
		final String FuncName="Start";
		LogTool.FunctionInAndOut(className, FuncName, InAndOut.In);
		Boolean result =false;
		if(Run()){
			try {
				
				NodeList ProductList  = this.mRootElement.getElementsByTagName("Product");
				for (int i = 0; i < ProductList.getLength(); i++) {
					// The cast holds because getElementsByTagName returns only element nodes.
					Element element = (Element) ProductList.item(i);
					HashMap<String, String> productHash = new HashMap<String, String>();
					
					// item(0) takes the first ImgURL anywhere under this Product. If the tag is
					// missing, item(0) is null and getTextContent throws, so Start returns false
					// with the products read so far still in the list.
					Element EleName = (Element) element.getElementsByTagName("ImgURL").item(0);
					String ImageUrl = EleName.getTextContent();
					
					// switch to the larger image variants
					ImageUrl = ImageUrl.replaceAll("P_130.jpg", "P_215.jpg");
					// replaceAll reads its first argument as a regular expression and replaces
					// every match. For example, a link ending in abcP_130.jpg becomes abcP_215.jpg
					// on the line above, and one ending in abc_100.png becomes abc_215.png here.
					ImageUrl = ImageUrl.replaceAll("_100.png", "_215.png");
					
					productHash.put("Image", ImageUrl);
					
					Element ProductHashedIdEle = (Element) element.getElementsByTagName("ProductHashedId").item(0);
					String ProductHashedId = ProductHashedIdEle.getTextContent();
					productHash.put("ProductHashedId", ProductHashedId);
					
					Element ProductMarketNameEle = (Element) element.getElementsByTagName("ProductMarketName").item(0);
					String ProductMarketName = ProductMarketNameEle.getTextContent();
					// The value comes from ProductMarketName but is stored under the key
					// ProductName, which is the key readers of the list must use.
					productHash.put("ProductName", ProductMarketName);
					this.HotProductNodeArray.add(productHash);
				}
				// Set only after every Product was read. A reply with no Product elements still
				// counts as success and leaves the list unchanged.
				result = true;
				LogTool.FunctionReturn(className, FuncName, 0);
			} catch (Exception e) {
				LogTool.FunctionException(className, FuncName, e);
				LogTool.FunctionReturn(className, FuncName, 1);
			}
		}else{
			LogTool.FunctionReturn(className, FuncName, 2);
		}
		return result;
	}
	
    public ArrayList<HashMap<String, String>> getSearchProduct() {
        final String funcName = "getSearchProduct";
        LogTool.FunctionInAndOut(className, funcName, InAndOut.In);
        LogTool.FunctionReturn(className, funcName);
        // Returns the live list rather than a copy. It is empty until Start has succeeded.
        return HotProductNodeArray;
    }
}
