/*
 * Loads the index news feed over HTTP GET and converts each News element in the XML reply into a
 * map from child tag name to its text. Run performs the request and the parse and leaves the root
 * in mRootElement. Start runs it and, on success, fills IndexNewsData, which getIndexNews hands
 * back. Results appear only after Start has returned true, and repeated successful calls append to
 * the same list.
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

public class GetIndexNewsApi extends ApiBase {
	private String className = "GetIndexNewsApi";
	private ArrayList<HashMap<String, String>> IndexNewsData;
	private ArrayList<ArrayList<HashMap<String, String>>> NewsData;
	private String apiUrl;

	public GetIndexNewsApi() {
		super();
		LogTool.FunctionInAndOut(className, "GetIndexNewsApi", InAndOut.In);
		IndexNewsData = new ArrayList<HashMap<String, String>>();
		NewsData = new ArrayList<ArrayList<HashMap<String, String>>>();

		// The endpoint is read from a string resource through the mContext field of ApiBase.
		apiUrl = mContext.getResources().getString(R.string.GetIndexNewsURL);
		LogTool.FunctionInAndOut(className, "GetIndexNewsApi", InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
		Boolean _return;
		try {

			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);
			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			// The factory keeps its default settings, so it is not namespace-aware; tag matching
			// uses plain element names.
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			// External entities and DTDs resolve to empty text, so nothing beyond the response
			// body is fetched while parsing.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				// A body that is not well-formed XML throws here; the stream is still closed, and
				// Run returns false through the catch with code 2.
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}

			this.mRootElement = _Document.getDocumentElement();

			// A well-formed reply with a non-200 status still replaces mRootElement, but Run
			// returns false, so Start reads nothing.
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
				// getElementsByTagName matches News at any depth in document order, so the list
				// keeps the feed's order.
				NodeList _List = mRootElement.getElementsByTagName("News");
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						Node _Node = _List.item(i).getChildNodes().item(j);
						// Whitespace text nodes are skipped. Example: News with a Title child
						// holding A and a Link child holding B becomes the map {Title=A, Link=B},
						// and a repeated child tag keeps its last value.
						if (_List.item(i).getChildNodes().item(j).getNodeName() != "#text") {
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
						}
					}
					IndexNewsData.add(_HashMap);
				}
				// Logs the whole list at debug level, so the message grows with the feed.
				LogTool.Message(Log.DEBUG,"selderio","IndexNewsData = "+IndexNewsData);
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
	 * Returns the live list that Start fills, not a copy.
	 */
	public ArrayList<HashMap<String, String>> getIndexNews() {
		LogTool.FunctionInAndOut(className, "getIndexNews", InAndOut.In);
		LogTool.FunctionReturn(className, "getIndexNews");
		return IndexNewsData;
	}

}
