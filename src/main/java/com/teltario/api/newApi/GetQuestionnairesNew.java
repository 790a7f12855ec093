/*
 * Fetches the questionnaire for one member id by POSTing a SOAP request and turns the XML reply
 * into a list of option maps. The constructor fixes the endpoint, body template and header. Start
 * calls Run, which sends the request and parses the reply into the inherited root element. Start
 * then uses the AlreadyVote flag to pick getResult or getQuestion, and both append one map per
 * item element to voteData, which getVoteData returns. Start must run before getVoteData returns
 * anything, and each further Start appends another copy of the items.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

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

public class GetQuestionnairesNew extends ApiBase{
	private String className = "GetQuestionnairesNew";

	/**
	 * Filled by both getResult and getQuestion and never cleared, so every successful parse adds
	 * to what earlier calls left; the isVoteEnd entry tells the two kinds of map apart.
	 */
	private ArrayList<HashMap<String, String>> voteData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> voteDataResult = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> headprams = new HashMap<String, String>();
	private String apiUrl;
	private String bodystyle;
	private String asusid;

	public GetQuestionnairesNew(String _asusid) {
		LogTool.FunctionInAndOut(className, "GetQuestionnairesNew", LogTool.InAndOut.In);

		// Only the CN setting uses the separate domain; every other language puts the value of
		// getLangTwo() into the path.
		if (MyGlobalVars.language != CountryUtility.CN)
			apiUrl = "http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo() + "/Getdata.asmx?getQuestionnaires?";
		else
			apiUrl = "http://www.teltario.com.cn/Getdata.asmx?getQuestionnaires?";
		
		bodystyle = MyGlobalVars.getQuestionnairesBody;
		asusid = _asusid;
		
		// SOAP 1.2 media type with UTF-8; it is the only header Run sends.
		HashMap<String, String> headHashMap = new HashMap<String, String>();
		headHashMap.put("Content-Type", "application/soap+xml; charset=utf-8");
		headprams = headHashMap;

		LogTool.FunctionInAndOut(className, "GetQuestionnairesNew", LogTool.InAndOut.Out);
	}

	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);

		Boolean b;

		try {
            String api = apiUrl;
            // String.format puts the id into the template's format specifier; a malformed template
            // throws here, and the outer catch then makes Run return false.
            String body = String.format(bodystyle, asusid);

			HttpResponse _HttpResponse = SelderioHttpPost.getResponse(api, headprams, body);

			// The status is read before the body is parsed, but the body is parsed whatever the
			// status, so a non-200 reply that parses still replaces mRootElement.
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();

            InputStream _InputStream = _HttpResponse.getEntity().getContent();

			try {
				DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
				_Factory.setNamespaceAware(true);
				DocumentBuilder _Builder = _Factory.newDocumentBuilder();
				// Every external entity or DTD reference resolves to an empty reader instead of
				// the parser opening the referenced system id.
				_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				
				Document _Document = _Builder.parse(_InputStream);
				mRootElement = _Document.getDocumentElement();
			} finally {
				// Closing in finally releases the response stream even when parsing throws, before
				// the exception reaches the outer catch.
				_InputStream.close();
			}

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

	/*
	 * 根据api的返回结果进行解析
	 */
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);

		Boolean b;

		// A false Run (non-200 status or any exception) skips parsing, and voteData keeps what it
		// held before.
		if (Run()) {
			try {
				//判断是否已投票
				NodeList testAlreadyVote = mRootElement.getElementsByTagName("AlreadyVote");
				// A missing AlreadyVote element is handled like the value 1 and goes to the result
				// view. Only the first AlreadyVote is checked, and any text other than exactly
				// "1", such as "0" or " 1", leads to getQuestion.
				if (testAlreadyVote.getLength() == 0) {
					getResult();
				} else {
					Node node = mRootElement.getElementsByTagName("AlreadyVote").item(0);

					if (node.getTextContent().equals("1")) {
						getResult();	
					} else {
						getQuestion();
					}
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

	/*
	 * 若已投票，则投票结果
	 */
	public void getResult() {
		LogTool.FunctionInAndOut(className, "getResult", LogTool.InAndOut.In);

		// Only the first QuestionnairesItemName and total are read, and their text is copied into
		// every item map.
		Node qusetionName = mRootElement.getElementsByTagName("QuestionnairesItemName").item(0);
		Node total = mRootElement.getElementsByTagName("total").item(0);
		// getElementsByTagName searches all descendants in document order, so nested item elements
		// are counted as well.
		NodeList item = mRootElement.getElementsByTagName("item");

		for (int i = 0; i < item.getLength(); i++) {
			HashMap<String, String> _param = new HashMap<String, String>();
			_param.put("isVoteEnd", "1");

			_param.put("Question", qusetionName.getTextContent());
			_param.put("total", total.getTextContent());

			Node child_node = item.item(i);
			NodeList child_detail = child_node.getChildNodes();

			// Child nodes of every kind are copied, so text between elements is stored under the
			// key #text, and a repeated child name keeps its last value. Example: an item whose
			// children are name and count yields isVoteEnd, Question, total, name and count, plus
			// #text if whitespace separates them.
			for (int j = 0; j < child_detail.getLength(); j++) {
				Node child = child_detail.item(j);

				_param.put(child.getNodeName(), child.getTextContent());
			}

			voteData.add(_param);
		}

		LogTool.FunctionInAndOut(className, "getResult", LogTool.InAndOut.Out);
	}

	/*
	 * 若没有投票，则解析api返回的题目
	 */
	public void getQuestion() {
		LogTool.FunctionInAndOut(className, "getQuestion", LogTool.InAndOut.In);

		// Same shared header fields as getResult plus id, type and limit; if any of the four is
		// missing, the resulting NullPointerException ends Start with false.
		Node qusetionName = mRootElement.getElementsByTagName("QuestionnairesItemName").item(0);
		Node Type = mRootElement.getElementsByTagName("QuestionnairesType").item(0);
		Node Limit = mRootElement.getElementsByTagName("QuestionnairesLimit").item(0);
		Node ID = mRootElement.getElementsByTagName("QuestionnairesId").item(0);

		NodeList item = mRootElement.getElementsByTagName("item");

		for (int i = 0; i < item.getLength(); i++) {
			HashMap<String, String> _param = new HashMap<String, String>();
			// Both flags are the strings "0" and "1", not booleans; isChecked starts at "0" for
			// every option.
			_param.put("isVoteEnd", "0");
			_param.put("isChecked", "0");

			_param.put("Question", qusetionName.getTextContent());
			_param.put("id", ID.getTextContent());
			_param.put("Type", Type.getTextContent());
			_param.put("Limit", Limit.getTextContent());

			Node child_node = item.item(i);
			NodeList child_detail = child_node.getChildNodes();

			for (int j = 0; j < child_detail.getLength(); j++) {
				Node child = child_detail.item(j);

				_param.put(child.getNodeName(), child.getTextContent());
			}

			voteData.add(_param);
		}

		LogTool.FunctionInAndOut(className, "getQuestion", LogTool.InAndOut.Out);
	}

	/*
	 * 投票结果数组返回
	 */
	public ArrayList<HashMap<String, String>> getVoteDataResult() {
		LogTool.FunctionInAndOut(className, "getVoteDataResult", LogTool.InAndOut.In);

		LogTool.FunctionReturn(className, "getVoteDataResult");
		
		return voteDataResult;
	}
	
	/*
	 * 投票题目数组返回
	 */
	public ArrayList<HashMap<String, String>> getVoteData() {
		LogTool.FunctionInAndOut(className, "getVoteData", LogTool.InAndOut.In);

		LogTool.FunctionReturn(className, "getVoteData");
		
		return voteData;
	}
}
