/*
 * Reads a product's model name and image address from an XML service, selected by a hashed product
 * id. The constructor picks the host from the current language. The overridden Run fetches with
 * SelderioHttpGet and parses the reply into mRootElement, and Start reads the two values from it.
 * getProductInformation returns the map Start filled.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Get Product Information xml
 *
 */
public class GetProduct_Information_xml extends ApiBase {

	private String className = "CheckAsusAccountApi";
	private String apiUrl;
	private HashMap<String, String> _product_info = new HashMap<String, String>();

	public GetProduct_Information_xml(String productHashID) {
		LogTool.FunctionInAndOut(className, "GetProduct_Information_xml", InAndOut.In);

		// Every language except CN gets a language path on the shared host; CN puts getLangTwo()
		// into the host name.
		if( MyGlobalVars.language != CountryUtility.CN ){
			apiUrl = "http://www.product-site.example/" + MyGlobalVars.Api.getLangTwo() + "/GetData.asmx/getProduct_Information_xml?ProductHashedId=" + productHashID;
		}else{ // CN uses a country-specific host instead of a language path
			apiUrl = "http://www.product-site-" + MyGlobalVars.Api.getLangTwo() + ".example/GetData.asmx/getProduct_Information_xml?ProductHashedId=" + productHashID;
		}
		LogTool.FunctionInAndOut(className, "GetProduct_Information_xml", InAndOut.Out);
	}

	/**
	 * Replaces the base Run so the request goes through SelderioHttpGet and the XML parser is set
	 * up locally. Codes logged: 0 for HTTP 200, 1 for another status, 2 for any exception.
	 */
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _Bool = false;
		InputStream _InputStream = null;
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message( Log.DEBUG, "selderio", "statusCode = " + statusCode);
			_InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance(); 
			_Factory.setNamespaceAware(true);
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				// Not every parser supports this feature name. When one rejects it, the parser
				// keeps its default settings and parsing still goes ahead.
				_Factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Parser without this feature; keep its defaults
			}
			_Factory.setExpandEntityReferences(false);
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			// An entity resolver that gives back an empty input makes any external entity resolve
			// to nothing.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document = _Builder.parse(_InputStream);
			// The body is parsed and mRootElement is set before the status is checked. A non-200
			// reply with XML in it is still parsed, but Run returns false.
			mRootElement = _Document.getDocumentElement();
			if (statusCode == HttpStatus.SC_OK) {
				LogTool.FunctionReturn(className, "Run", 0);
				_Bool = true;
			} else {
				LogTool.FunctionReturn(className, "Run", 1);
				_Bool = false;
			}
		} catch (Exception e) {
			LogTool.FunctionReturn(className, "Run", 2);
			_Bool = false;
		} finally {
			// The stream is closed on every path, and a failure while closing is ignored.
			if (_InputStream != null) {
				try {
					_InputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return _Bool;
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
		Boolean _Bool = false;
		if (Run()) {
			try {
				String[] _product_info_items = new String[]{"model_name","Image"};
				// Only the first matching element is read. If it is missing, item(0) returns null
				// and the exception path returns false; model_name may already be stored by then.
				Node _Node = mRootElement.getElementsByTagName(_product_info_items[0]).item(0);
				_product_info.put(_product_info_items[0], _Node.getTextContent());
				
				_Node = mRootElement.getElementsByTagName(_product_info_items[1]).item(0);
				String image_url = "http://www.product-site.example" + _Node.getTextContent();
				image_url = image_url.replaceAll("_130.jpg", "_215.jpg");
				image_url = image_url.replaceAll("_500.png", "_215.png");
				_product_info.put(_product_info_items[1], image_url);
				
				LogTool.FunctionReturn(className, "Start", 0);
				_Bool = true;
			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				_Bool = false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			_Bool = false;
		}
		return _Bool;
	}

	public HashMap<String, String> getProductInformation() {
		LogTool.FunctionInAndOut(className, "getProductInformation", InAndOut.In);
		LogTool.FunctionReturn(className, "getProductInformation");
		return _product_info;
	}

}
