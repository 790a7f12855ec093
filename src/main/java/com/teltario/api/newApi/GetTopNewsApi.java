/*
 * Fetches a news feed over HTTP GET and turns each News element of the XML reply into a map from
 * child tag name to text. Start is the entry point: it calls Run, which sends the request, parses
 * the body into the inherited mRootElement and reports success only for status 200, and then Start
 * walks that root. The resulting list is read through getTopNews, which returns an empty list
 * until Start has succeeded. The list is never cleared, so each successful Start appends another
 * copy of every item.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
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
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetTopNewsApi extends ApiBase {

	
	private String className = "GetTopNewsApi";
	private String apiUrl ;
	private HashMap<String, String> prams = new HashMap<String, String>();

	private ArrayList<HashMap<String, String>> IndexNewsData = new ArrayList<HashMap<String, String>>();

	private ArrayList<ArrayList<HashMap<String, String>>> NewsData = new ArrayList<ArrayList<HashMap<String, String>>>();

	public GetTopNewsApi(HashMap<String, String> pHashMap) {
		super();
		LogTool.FunctionInAndOut(className, "GetTopNewsApi",  LogTool.InAndOut.In);
		// The endpoint is read from the GetTopNewsURL string resource through the inherited
		// mContext; the caller's map is kept as the request parameters that Run passes to the GET.
		apiUrl = mContext.getResources().getString(R.string.GetTopNewsURL);
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetTopNewsApi",  LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {

		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams);

			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

			LogTool.Message(Log.DEBUG, "selderio", "statusCode = " + statusCode);

			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			Document _Document;
			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				// Any external entity or DTD the reply refers to resolves to empty input, so
				// parsing never loads it from elsewhere.
				_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}

			// The body is parsed before the status is checked. An unparseable error body throws
			// into the catch and is logged as return 2. A parseable non-200 body still replaces
			// mRootElement, but Run returns false and logs return 1.
			mRootElement = _Document.getDocumentElement();

			if ( statusCode == 200 ) {
				LogTool.FunctionReturn(className, "Run", 0);
				return true;

			} else {
				LogTool.Message( Log.INFO, "selderio", "false" );
				LogTool.FunctionReturn(className, "Run", 1);
				return false;
			}

		} catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);
			LogTool.FunctionReturn(className, "Run", 2);
			return false;
		}
	}
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if ( Run() ) {
			try {
				// Matches News elements at any depth under the root, not only its direct children.
				NodeList _List = mRootElement.getElementsByTagName("News");

				for ( int i = 0 ; i < _List.getLength() ; i++ ) {

					HashMap<String, String> _HashMap = new HashMap<String, String>();

					for ( int j = 0 ; j < _List.item(i).getChildNodes().getLength() ; j++ ) {
						Node _Node = _List.item(i).getChildNodes().item(j);
						// Skips the whitespace text nodes between child elements. For
						// <News><Title>A</Title><Url>B</Url></News> the map becomes {Title=A,
						// Url=B}, and a repeated tag keeps its last value.
						if ( _List.item(i).getChildNodes().item(j).getNodeName() != "#text" ) {
							_HashMap.put( _Node.getNodeName(), _Node.getTextContent() );
						}
					}

					IndexNewsData.add(_HashMap);

				}

				LogTool.Message( Log.DEBUG, "selderio", "IndexNewsData = " + IndexNewsData );
				LogTool.FunctionReturn( className, "Start", 0 );

				return true;

			} catch (Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn( className, "Start", 1 );
				return false;
			}
		} else {
			LogTool.FunctionReturn( className, "Start", 2 );
			return false;
		}
	}

	public ArrayList<HashMap<String, String>> getTopNews(){

		LogTool.FunctionInAndOut(className, "getTopNews", LogTool.InAndOut.In);
		LogTool.FunctionReturn( className, "getTopNews" );
		return IndexNewsData;

	}

}
