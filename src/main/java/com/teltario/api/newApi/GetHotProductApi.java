/*
 * Fetches hot products from a web service whose URL depends on the app's language setting, then
 * keeps three fields for each product. The constructor picks the endpoint and stores the query
 * parameters. Start calls Run, which sends the GET, parses the XML and keeps its root in
 * mRootElement; Start then reads each HotProduct element into a map with Image, ProductHashedId
 * and ProductName. The image URL is rewritten before it is stored. getHotProductNodeArray returns
 * the list that Start fills.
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

public class GetHotProductApi extends ApiBase {
	private String className = "GetHotProductApi";
	/**
	 * One map per HotProduct element, with exactly the keys Image, ProductHashedId and
	 * ProductName.
	 */
	private ArrayList<HashMap<String, String>> HotProductNodeArray;
	private String apiUrl;
	/**
	 * Query parameters for the GET, stored by reference from the caller.
	 */
	private HashMap<String, String> prams;

	public GetHotProductApi(HashMap<String, String> pPrams) {
		super();
		LogTool.FunctionInAndOut(className, "GetHotProductApi", InAndOut.In);
		HotProductNodeArray = new ArrayList<HashMap<String, String>>();
		// There are three endpoint shapes. CN puts the value of MyGlobalVars.Api.getLangTwo() into
		// the host name, GLOBAL uses the bare host, and any other language adds that value as a
		// path segment before the service path.
		if (MyGlobalVars.language == CountryUtility.CN) {
			apiUrl = "http://www." + MyGlobalVars.Api.getLangTwo() + ".shop.example/GetData.asmx/getHotProduct?";

		} else if (MyGlobalVars.language == CountryUtility.GLOBAL) {
			apiUrl = "http://www.shop.example/GetData.asmx/getHotProduct?";
		} else {
			apiUrl = "http://www.shop.example/" + MyGlobalVars.Api.getLangTwo() + "/GetData.asmx/getHotProduct?";
		}
		prams = pPrams;
		LogTool.FunctionInAndOut(className, "GetHotProductApi", InAndOut.Out);
	}
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _return;
		try {

			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			// getElementsByTagName matches on the qualified tag name, so turning on namespace
			// awareness does not change which HotProduct elements are found.
			_Factory.setNamespaceAware(true);
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			// External entities and DTDs resolve to empty text, so the parser reads only the
			// response body.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}

			this.mRootElement = _Document.getDocumentElement();

			// The status is checked only after a successful parse; a non-XML body fails earlier
			// and returns false with code 2.
			if (statusCode == 200) {
				_return = true;
				LogTool.FunctionReturn(className, "Run", 0);
			} else {

				LogTool.Message(Log.INFO, "selderio", "false");
				_return = false;
				LogTool.FunctionReturn(className, "Run", 1);
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			_return = false;
			LogTool.FunctionReturn(className, "Run", 2);
		}
		return _return;
	}
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _return;
		if (Run()) {
			try {
				// Every HotProduct element at any depth is read. A product lacking Image,
				// ProductHashedId or ProductName makes item(0) null, and the call on it throws.
				// Start then returns false, and the products already added stay in the list.
				NodeList _List = mRootElement.getElementsByTagName("HotProduct");
				for (int i = 0; i < _List.getLength(); i++) {
					Element element = (Element) _List.item(i);
					HashMap<String, String> productHash = new HashMap<String, String>();
					Element EleName = (Element) element.getElementsByTagName("Image").item(0);
					String ImageUrl = EleName.getTextContent();
					// replaceAll takes a regular expression. Example: an address ending p1_130.jpg
					// becomes p1_215.jpg. Only the jpg and png endings are rewritten; any other
					// image keeps its URL unchanged.
					ImageUrl = ImageUrl.replaceAll("_130.jpg", "_215.jpg");
					ImageUrl = ImageUrl.replaceAll("_130.png", "_215.png");
					productHash.put("Image", ImageUrl);
					Element ProductHashedIdEle = (Element) element.getElementsByTagName("ProductHashedId").item(0);
					String ProductHashedId = ProductHashedIdEle.getTextContent();
					productHash.put("ProductHashedId", ProductHashedId);
					Element ProductMarketNameEle = (Element) element.getElementsByTagName("ProductName").item(0);
					String ProductMarketName = ProductMarketNameEle.getTextContent();
					productHash.put("ProductName", ProductMarketName);

					HotProductNodeArray.add(productHash);
				}
				_return = true;
				LogTool.FunctionReturn(className, "Start", 0);
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				_return = false;
				LogTool.FunctionReturn(className, "Start", 1);
			}
		} else {
			_return = false;
			LogTool.FunctionReturn(className, "Start", 2);
		}
		return _return;
	}
	/**
	 * Returns the list itself; it is empty until Start succeeds and grows with each later
	 * successful Start.
	 */
	public ArrayList<HashMap<String, String>> getHotProductNodeArray() {
		LogTool.FunctionInAndOut(className, "getHotProductNodeArray", InAndOut.In);
		LogTool.FunctionReturn(className, "getHotProductNodeArray");
		return HotProductNodeArray;
	}

}
