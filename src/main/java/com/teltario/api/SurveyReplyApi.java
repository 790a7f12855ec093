/*
 * Sends a survey reply to a web service as a form POST and reads the XML answer into a flat map.
 * The constructor builds the body once from mHashMap plus a ticketid field. Start calls Run, which
 * posts, parses the reply into mRootElement and succeeds only on HTTP 200. Start then copies the
 * children of the first REPAIR_QUERY element into a new mHashMap, which getHashMap returns.
 */
package com.teltario.api;

import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SurveyReplyApi extends ApiBase {
	static String  mPath = "https://survey.vendor.example/webservice/survey_reply.asmx?";
	HttpPost       mPost;

	public SurveyReplyApi(HashMap<String, String> pHashMap) {
		super(mPath, pHashMap);
		Log.d("myasus","<SurveyReplyApi><SurveyReplyApi><In>");
		mPost = new HttpPost(mPath);
		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();

		// Each map entry becomes one form field, and ticketid is appended after them, so a
		// ticketid key in the map yields two such fields.
		for (Map.Entry<String, String> _Pair : mHashMap.entrySet()) {
			Log.i("Macalog",_Pair.getKey());
			Log.i("Macalog","        "+_Pair.getValue());

			_Parm.add(new BasicNameValuePair(_Pair.getKey(), _Pair.getValue()));
		}
		_Parm.add(new BasicNameValuePair("ticketid",Ticket));
		try {
			// On an encoding failure the entity is left unset and the POST is sent with no body.
			mPost.setEntity(new UrlEncodedFormEntity(_Parm));
		} catch (UnsupportedEncodingException e) {
			Log.d("myasus","<SurveyReplyApi><SurveyReplyApi><Exception><UnsupportedEncodingException><"+e.toString()+">");
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean Run() {
		Log.d("myasus","<SurveyReplyApi><Run><In>");
		Boolean _Rst = false;

		try {

			HttpResponse _HttpResponse = mHttpClient.execute(mPost);

			InputStream _InputStream = _HttpResponse.getEntity().getContent();

			DocumentBuilderFactory _Factory = DocumentBuilderFactory
					.newInstance();

			// Refuse DOCTYPE declarations where the parser supports it
			try {
				_Factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Parser without this feature; keep its defaults
			}

			DocumentBuilder _Builder = _Factory.newDocumentBuilder();

			Document _Document;
			// The stream is closed right after parsing, even when parse throws; that exception
			// then reaches the outer catch and Run returns false.
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}

			mRootElement = _Document.getDocumentElement();

			// Checked only after a successful parse, so a reply that is not XML returns false
			// through the catch before the status is looked at.
			if (_HttpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("myasus","<SurveyReplyApi><Run><Return>");
				_Rst = true;
			} else {
				Log.d("myasus","<SurveyReplyApi><Run><Return false>");
				_Rst = false;
			}
		} catch (Exception e) {
			Log.d("myasus","<SurveyReplyApi><Run><Exception><Exception><"+e.toString()+">");
			_Rst = false;
		}

		return _Rst;
	}

	@Override
	public Boolean Start() {
		Log.d("myasus","<SurveyReplyApi><Start><In>");
		Boolean _Rst = true;

		if (Run()) {
			try {
				// If no REPAIR_QUERY element exists, item(0) is null, the chained call throws and
				// Start returns false.
				NodeList _List = mRootElement.getElementsByTagName(
						"REPAIR_QUERY").item(0).getChildNodes();

				// A fresh map replaces the old one, so after success getHashMap returns reply
				// fields, not the entries that were sent.
				mHashMap = new HashMap<String, String>();
				for (int i = 0; i < _List.getLength(); i++) {
					Node _Node = _List.item(i);
					if (_Node.getNodeName() != "#text") {
						// Element names become keys. A duplicate name overwrites the earlier
						// value, so <A>1</A><A>2</A> leaves A=2.
						mHashMap.put(_Node.getNodeName(), _Node.getTextContent());
					}
				}
				Log.d("myasus","<SurveyReplyApi><Start><Return>");
				return true;
			} catch (Exception e) {
				Log.d("myasus","<SurveyReplyApi><Start><Exception><Exception><"+e.toString()+">");
				e.printStackTrace();
				_Rst = false;
			}

		} else {
			// A failed Run leaves mHashMap unchanged.
			_Rst = false;
		}

		return _Rst;
	}

	public HashMap<String, String> getHashMap() {
		Log.d("myasus","<SurveyReplyApi><getHashMap><In>");
		Log.d("myasus","<SurveyReplyApi><getHashMap><Return>");
		return mHashMap;
	}

}
