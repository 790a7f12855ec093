/*
 * Fetches vote results with a GET to a URL kept in string resources and flattens the XML reply
 * into voteDataResult. Run sends the request and keeps the parsed Document, and Start queries that
 * Document with XPath. Start treats a missing QuestionnairesId as a finished vote: it sets voteEnd
 * and adds a summary map with total and questionName. Start then adds one map per item element.
 * getVoteDataResult and getVoteEnd only report what Start has already stored.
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
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetQuestionnairesResult extends ApiBase{
	private String className = "GetQuestionnairesResult";

	private ArrayList<HashMap<String, String>> voteDataResult = new ArrayList<HashMap<String, String>>();
	/**
	 * Only Start sets this, and only to true; nothing resets it, so it stays true across later
	 * calls.
	 */
	private Boolean voteEnd = false;

	private String apiUrl;
	private HashMap<String, String> prams;
    private Document _Document;
	
	public GetQuestionnairesResult(HashMap<String, String> pHashMap) {
		LogTool.FunctionInAndOut(className, "GetQuestionnairesResult", LogTool.InAndOut.In);
		
		// Reads the inherited mContext, so that field must be non-null at construction or this
		// line throws.
		apiUrl = mContext.getResources().getString(R.string.GetVoteResultsURL);
		prams = pHashMap;
		LogTool.FunctionInAndOut(className, "GetQuestionnairesResult", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;
		
		try {
			// The caller's map goes unchanged to the GET helper together with the URL.
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl, prams);
			
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			LogTool.Message(Log.DEBUG, "MyASUS", "statusCode = " + statusCode);
			
			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				LogTool.Message(Log.DEBUG, "GetQuestionnaires", "Factory = " + _Factory);
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}
			// Set after the stream is closed; a non-200 reply that still parses replaces both
			// _Document and mRootElement while Run returns false.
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
                XPath xpath = XPathFactory.newInstance().newXPath();
                HashMap<String,String> hashMap = new HashMap<String, String>();

                String IdStr = "//QuestionnairesId";
                // Queries _Document rather than mRootElement; the // prefix finds QuestionnairesId
                // anywhere in the tree.
                NodeList idList = (NodeList) xpath.evaluate(IdStr, _Document, XPathConstants.NODESET);

                // No questionnaire id means the vote has ended
                if (idList.getLength() == 0)
                {
                    voteEnd = true;
                    String LimitStr = "//total";
                    NodeList limit = (NodeList) xpath.evaluate(LimitStr, _Document, XPathConstants.NODESET);
                    // If no total element exists, item(0) is null and this throws: voteEnd stays
                    // true, no summary map is added, and Start returns false.
                    String totalNumber = limit.item(0).getTextContent();
                    hashMap.put("total",totalNumber);
                    
                    String QuesName = "//QuestionnairesItemName";
                    NodeList ques = (NodeList) xpath.evaluate(QuesName, _Document, XPathConstants.NODESET);
                    String qusetionName = ques.item(0).getTextContent();
                    hashMap.put("questionName",qusetionName);
                    // The summary goes in before any item maps. Example: a finished vote with two
                    // items yields three maps, with index 0 holding total and questionName and
                    // indexes 1 and 2 holding the items; an open vote yields only the two item
                    // maps.
                    voteDataResult.add(hashMap);
                    LogTool.Message(Log.DEBUG,"Hollie","Original: voteDataResult= " + voteDataResult);
                }



                String tt = "//item";
                NodeList _List = (NodeList) xpath.evaluate(tt, _Document, XPathConstants.NODESET);
				// Runs whether or not the vote has ended; each item becomes its own map keyed by
				// child node name, and a repeated name keeps its last value.
				for (int i = 0; i < _List.getLength(); i++) {
					HashMap<String, String> _HashMap = new HashMap<String, String>();
					
					for (int j = 0; j < _List.item(i).getChildNodes().getLength(); j++) {
						org.w3c.dom.Node _Node = _List.item(i).getChildNodes().item(j);						
						if (_Node.getNodeName() != "#text")
							_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
					}
					
					// Appended rather than replaced, so a second Start adds a second summary and a
					// second set of item maps.
					voteDataResult.add(_HashMap);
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
	
	public ArrayList<HashMap<String, String>> getVoteDataResult() {
		LogTool.FunctionInAndOut(className, "getVoteDataResult", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getVoteDataResult");
		
		return voteDataResult;
	}
	
	public Boolean getVoteEnd() {
		LogTool.FunctionInAndOut(className, "getVoteEnd", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getVoteEnd");
		
		return voteEnd;
	}
}
