/*
 * Fetches survey data from a web service by POSTing a form and splits the XML reply into two flat
 * maps. The constructor builds the body once from mHashMap plus a ticketid field. Start calls Run,
 * which sends the request, parses the reply into mRootElement and succeeds only on HTTP 200. Start
 * then copies the children of the first ASUS element into mHashMap and the children of the first
 * QUESTIONS element into mHashMap2, which getHashMap and getQuestionHashMap return. Both getters
 * reflect the reply only after Start has run.
 */
package com.teltario.api;

import android.util.Log;

import java.io.IOException;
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

public class SurveyInfoApi extends ApiBase {

	static String mPath = "https://survey.vendor.example/webservice/survey_info.asmx?";

	HttpPost      mPost;

	/**
	 * Holds the QUESTIONS fields. It stays null until Start gets past the ASUS step at least once.
	 */
	private HashMap<String, String> mHashMap2;

	public SurveyInfoApi(HashMap<String, String> pHashMap) {

		super(mPath, pHashMap);
		Log.d("myasus","<SurveyInfoApi><SurveyInfoApi><In>");
		mPost = new HttpPost(mPath);
		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();

		// Each mHashMap entry becomes a form field. The ticketid field is added after them, so a
		// ticketid key in the map produces a duplicate field.
		for (Map.Entry<String, String> _Pair : mHashMap.entrySet()) {
			Log.i("Macalog",_Pair.getKey());
			Log.i("Macalog","        "+_Pair.getValue());
			_Parm.add(new BasicNameValuePair(_Pair.getKey(), _Pair.getValue()));
		}
		_Parm.add(new BasicNameValuePair("ticketid",Ticket));
		try {
			// If encoding fails, no entity is set and the POST goes out without a body.
			mPost.setEntity(new UrlEncodedFormEntity(_Parm));
		} catch (UnsupportedEncodingException e) {
			Log.d("myasus","<SurveyInfoApi><SurveyInfoApi><Exception><Exception><"+e.toString()+">");
			Log.i("Macalog","Error");
			e.printStackTrace();
		}

		Log.d("myasus","<SurveyInfoApi><SurveyInfoApi><Out>");
	}

	@Override
	protected Boolean Run() {
		Log.d("myasus","<SurveyInfoApi><Run><In>");	
 
		Boolean _Rst = false;
		InputStream _InputStream = null;

		try {

			HttpResponse _HttpResponse = mHttpClient.execute(mPost);

			_InputStream = _HttpResponse.getEntity().getContent();

			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();

			// Refuse DOCTYPE declarations where the parser supports it
			try {
				_Factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Parser without this feature; keep its defaults
			}

			DocumentBuilder _Builder = _Factory.newDocumentBuilder();

			// Parsing happens before the status check. A non-XML error body therefore throws into
			// the catch, and an XML error body still replaces mRootElement; either way Run returns
			// false.
			Document _Document = _Builder.parse(_InputStream);

			mRootElement = _Document.getDocumentElement();

			if (_HttpResponse.getStatusLine().getStatusCode() == 200) {
				Log.d("myasus","<SurveyInfoApi><Run><Return>");
				_Rst = true;
			} else { 
				Log.d("myasus","<SurveyInfoApi><Run><Return false>");
				_Rst = false;
			}		

		} catch (Exception e) {
			Log.d("myasus","<SurveyInfoApi><Run><Exception><Exception><"+e.toString()+">");
			_Rst = false;
		} finally {
			// Closes the content stream on every path that obtained it; _InputStream is still null
			// if execute or getEntity failed.
			if (_InputStream != null) {
				try {
					_InputStream.close();
				} catch (IOException e) {
					Log.d("myasus","<SurveyInfoApi><Run><Exception><IOException><"+e.toString()+">");
				}
			}
		}

		return _Rst;
	}

	@Override
	public Boolean Start() {
		Log.d("myasus","<SurveyInfoApi><Start><In>");
		Boolean _Rst = true;

		if (Run()) {
			try {
				// A missing ASUS element makes item(0) null, so the chained call throws and Start
				// returns false.
				NodeList _List = mRootElement.getElementsByTagName("ASUS")
						.item(0).getChildNodes();

				// Replaced before QUESTIONS is read. If QUESTIONS is missing, Start returns false,
				// but mHashMap already holds the ASUS fields and mHashMap2 keeps its previous
				// value, which is null on a first call.
				mHashMap = new HashMap<String, String>();
				for (int i = 0; i < _List.getLength(); i++) {
					Node _Node = _List.item(i);
					if (_Node.getNodeName() != "#text") {
						// A repeated element name keeps only its last text. Text from nested
						// children is joined into one value.
						mHashMap.put(_Node.getNodeName(), _Node.getTextContent());
					}
				}

				// Searched from the document root, not inside ASUS, and only the first match is
				// used.
				_List = mRootElement.getElementsByTagName("QUESTIONS")
						.item(0).getChildNodes();

				mHashMap2 = new HashMap<String, String>();
				for (int i = 0; i < _List.getLength(); i++) {
					Node _Node = _List.item(i);
					if (_Node.getNodeName() != "#text") {
						mHashMap2.put(_Node.getNodeName(), _Node.getTextContent());
					}
				}
				Log.d("myasus","<SurveyInfoApi><Start><Return>");
				return true;
			} catch (Exception e) {
				Log.d("myasus","<SurveyInfoApi><Start><Exception><Exception><"+e.toString()+">");
				e.printStackTrace();
				_Rst = false;
			}

		} else {
			Log.d("myasus","<SurveyInfoApi><Start><Return false>");
			_Rst = false;
		}

		return _Rst;
	}

	public HashMap<String, String> getHashMap() {
		Log.d("myasus","<SurveyInfoApi><getHashMap><In>");
		Log.d("myasus","<SurveyInfoApi><getHashMap><Return>");
		return mHashMap;
	}

	/**
	 * Returns mHashMap2 itself, or null if Start never reached the QUESTIONS step.
	 */
	public HashMap<String, String> getQuestionHashMap() {
		Log.d("myasus","<SurveyInfoApi><getQuestionHashMap><In>");
		Log.d("myasus","<SurveyInfoApi><getQuestionHashMap><Return>");
		return mHashMap2;
	}
}
