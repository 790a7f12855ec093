/*
 * Fetches a paged list of home entries over HTTP GET and flattens the XML reply into string maps.
 * Start calls Run, which sends the request with the constructor's parameters, parses the body into
 * a DOM and keeps its root in mRootElement. Start then walks that root and fills three lists: one
 * from data elements, one from next elements and one from back elements. The getters return those
 * same lists, so they hold results only after Start has returned true, and each later successful
 * Start appends to them.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.R;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetHomeCIOByIndexApi extends ApiBase {
	private String className = "GetHomeCIOByIndexApi";
	/**
	 * One map per data element, each also carrying the shared posts_count and pages_count values
	 * from the reply.
	 */
	private ArrayList<HashMap<String, String>> homeCioData;
	private ArrayList<HashMap<String, String>> nextHomeCioData;
	private ArrayList<HashMap<String, String>> backHomeCioData;
	private String apiUrl;
	/**
	 * Query parameters for the GET, stored by reference, so changes the caller makes before Start
	 * reach the request.
	 */
	private HashMap<String, String> prams;

	public GetHomeCIOByIndexApi(HashMap<String, String> pHashMap) {
		super();
		LogTool.FunctionInAndOut(className, "GetHomeCIOByIndexApi", InAndOut.In);
		homeCioData = new ArrayList<HashMap<String, String>>();
		nextHomeCioData = new ArrayList<HashMap<String, String>>();
		backHomeCioData = new ArrayList<HashMap<String, String>>();
		// The endpoint comes from a string resource read through the mContext field of ApiBase, so
		// that field must be usable once super() returns.
		apiUrl = mContext.getResources().getString(R.string.GetHomeCIOURL);
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetHomeCIOByIndexApi", InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _return;
		try {

			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams);

			// The status is read before parsing but checked only after it, so a non-200 reply with
			// an XML body still replaces mRootElement while Run returns false.
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			Document _Document;
			// The stream is closed in finally whether parsing succeeds or throws; a parse error
			// then reaches the outer catch.
			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				// Any external entity or DTD the document names resolves to empty text, so the
				// parser reads nothing beyond the response body.
				_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}

			this.mRootElement = _Document.getDocumentElement();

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
				// item(0) gives null when the tag is missing, so getTextContent throws and Start
				// returns false.
				Node _Node_post = mRootElement.getElementsByTagName("posts_count").item(0);
				String postCount = _Node_post.getTextContent();
				Node _Node_page = mRootElement.getElementsByTagName("pages_count").item(0);
				String pageCount = _Node_page.getTextContent();

				// getElementsByTagName searches every depth under the root, in document order.
				NodeList _List = mRootElement.getElementsByTagName("data");
				// Example: two data elements, each with id and title children, yield two maps of
				// four keys each: posts_count, pages_count, id and title.
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					_HashMap.put("posts_count", postCount);
					_HashMap.put("pages_count", pageCount);
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {

						Node _Node = _List.item(i).getChildNodes().item(j);

						// Whitespace between child elements shows up as #text nodes; skipping that
						// name stores child elements keyed by tag name, and a repeated tag keeps
						// its last value.
						if (_Node.getNodeName() != "#text") {
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
						}
					}
					homeCioData.add(_HashMap);
				}
				// next and back entries get no shared counts but are otherwise flattened the same
				// way.
				NodeList _infoList = mRootElement.getElementsByTagName("next");

				for (int i = 0; i < _infoList.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					for (int j = 0; j < _infoList.item(i).getChildNodes().getLength(); j++) {

						Node _Node = _infoList.item(i).getChildNodes().item(j);

						if (_Node.getNodeName() != "#text") {
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
						}
					}
					nextHomeCioData.add(_HashMap);
				}
				
				NodeList _backList = mRootElement.getElementsByTagName("back");

				for (int i = 0; i < _backList.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					for (int j = 0; j < _backList.item(i).getChildNodes().getLength(); j++) {

						Node _Node = _backList.item(i).getChildNodes().item(j);

						if (_Node.getNodeName() != "#text") {
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
						}
					}
					backHomeCioData.add(_HashMap);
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
	 * Returns the live list rather than a copy, so a caller that changes it changes this object's
	 * state.
	 */
	public ArrayList<HashMap<String, String>> getHomeCioData() {
		LogTool.FunctionInAndOut(className, "getHomeCioData", InAndOut.In);
		LogTool.FunctionReturn(className, "getHomeCioData");
		return homeCioData;
	}

	public ArrayList<HashMap<String, String>> getNextHomeCioData() {
		LogTool.FunctionInAndOut(className, "getNextHomeCioData", InAndOut.In);
		LogTool.FunctionReturn(className, "getNextHomeCioData");
		return nextHomeCioData;
	}
	
	public ArrayList<HashMap<String, String>> getbackHomeCioData() {
		LogTool.FunctionInAndOut(className, "getbackHomeCioData", InAndOut.In);		
		LogTool.FunctionReturn(className, "getbackHomeCioData");
		return backHomeCioData;
	}
}
