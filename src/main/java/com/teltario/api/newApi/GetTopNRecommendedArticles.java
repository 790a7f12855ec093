/*
 * Loads forum articles from a URL kept in string resources, and falls back to the bundled
 * forum.xml asset when the request or parse throws. Run fills _Document and mRootElement. Start
 * then reads every Articles element with XPath into a map of child name to text and appends each
 * map to forumData, which getForumData returns. Each Start appends, so calling it twice doubles
 * the list.
 */
package com.teltario.api.newApi;

import android.content.res.AssetManager;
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
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetTopNRecommendedArticles extends ApiBase {
	private String className = "GetTopNRecommendedArticles";

	private Document _Document;
	
	private ArrayList<HashMap<String, String>> forumData = new ArrayList<HashMap<String, String>>();

	private String apiUrl;
	private HashMap<String, String> prams;
	
	public GetTopNRecommendedArticles(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetTopNRecommendedArticles", LogTool.InAndOut.In);
		
		// The inherited mContext must be non-null when this object is built.
		apiUrl = mContext.getResources().getString(R.string.GetForumURL);
        
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetTopNRecommendedArticles", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		Boolean b;
		
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams);
			
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "forum", "statusCode = " + statusCode);
			
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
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
			mRootElement = _Document.getDocumentElement();

			// A non-200 reply that parses returns false without the fallback; only an exception
			// leads to the asset.
			if (statusCode == HttpStatus.SC_OK) {
				LogTool.FunctionReturn(className, "Run", 0);
				b = true;
			} else {
				
				LogTool.Message(Log.INFO, "selderio", "false");
				
				LogTool.FunctionReturn(className, "Run", 1);
				b = false;
			}
		}
		catch (Exception e) {
			LogTool.FunctionException(className, "Run", e);

			//Use local data instead
			String xmlName = "forum.xml";
			AssetManager assetManager = mContext.getResources().getAssets();
			try {
				InputStream _InputStream = assetManager.open(xmlName);
				try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();

				// Uses the same namespace-aware parse as the remote path, but reads from the app's
				// assets.
				_Document = _Builder.parse(_InputStream);
				} finally {
					_InputStream.close();
				}
				mRootElement = _Document.getDocumentElement();

			} catch (Exception e1) {
				LogTool.FunctionException(className, "Run", e1);
			}			
			
			LogTool.FunctionReturn(className, "Run", 2);
			// Returns true even when the asset also failed, so Start goes on with whatever
			// _Document held before: null on a first call, or an earlier reply.
			b = true;
		}	
		
		return b;
	}

	
	@Override
	public Boolean Start() {				
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		
		Boolean b;
		
		if (Run()) {			
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				
				String tt = "//Articles";
				// The // prefix matches Articles elements at any depth; each match becomes one map
				// keyed by child node name, and a repeated name keeps its last value.
				NodeList _List = (NodeList) xpath.evaluate(tt, _Document, XPathConstants.NODESET);
				
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						org.w3c.dom.Node _Node = _List.item(i).getChildNodes().item(j);						
						if (_Node.getNodeName() != "#text")
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
					}
					
					// Appended and never cleared, so articles build up across calls.
					forumData.add(_HashMap);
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
	
	public ArrayList<HashMap<String, String>> getForumData() {
		LogTool.FunctionInAndOut(className, "getForumData", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getForumData");
		
		return forumData;
	}
}
