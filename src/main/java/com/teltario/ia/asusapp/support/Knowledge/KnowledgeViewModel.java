/*
 * Runs a knowledge search through an HTTP GET and turns the XML reply into a list of string maps,
 * one per record. starSearch builds the query from the keyword, page size, page number and a
 * language string resource, and then parses only when the status is 200. SetDoc parses the body
 * into DOM nodes, appends the records to KnowledgeDate and publishes that same list to
 * MyGlobalVars.KnowledgeDate, where the detail screen and the adapter read it.
 */
package com.teltario.ia.asusapp.support.Knowledge;

import android.content.Context;
import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.selderio.http.SelderioHttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KnowledgeViewModel {
	/**
	 * The list is never cleared, so repeated searches append: a page of 10 followed by another
	 * page of 10 leaves 20 entries.
	 */
	public ArrayList<HashMap<String, String>> KnowledgeDate = new ArrayList<HashMap<String, String>>();
	private HttpResponse httpResponse;
	private Element mRootElement;
	private Context mContext;
	private String KeyWord;
	private String PageSize;
	private String PageNo;

	public KnowledgeViewModel(Context context) {
		this.mContext = context;
	}

	public void starSearch(String _keyword, String _pagesize, String _pageno) {
		String lang;
		String APIString;
		KeyWord = _keyword;
		PageSize = _pagesize;
		PageNo = _pageno;

		lang = mContext.getResources().getString(R.string.lang);
		APIString = mContext.getResources().getString(R.string.knowledgeSearchUrl);

		HashMap<String, String> prams = new HashMap<String, String>();
		Log.d("selderio", "starSearch = " + KeyWord + "," + PageSize + "," + PageNo + "," + lang);
		prams.put("slanguage", lang);
		prams.put("keyword", KeyWord);
		prams.put("page_size", PageSize);
		prams.put("page_no", PageNo);

		// Any status other than 200 leaves both the list and the global reference unchanged.
		httpResponse = SelderioHttpGet.getResponse(APIString, prams);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			// Parse and I/O failures are logged and swallowed, so the caller gets no signal;
			// nothing is appended, since each of these can only be thrown before the record loop
			// starts.
			try {
				SetDoc();
			} catch (ParseException e) {
				Log.d("selderio", "ParseException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("selderio", "IOException = " + e);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.d("selderio", "IllegalStateException = " + e);
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				Log.d("selderio", "ParserConfigurationException = " + e);
				e.printStackTrace();
			} catch (SAXException e) {
				Log.d("selderio", "SAXException = " + e);
				e.printStackTrace();
			}
		}
	}

	private void SetDoc() throws IllegalStateException, IOException,
			ParserConfigurationException, SAXException {
		// The body stream is read once here, so SetDoc may only run once for each response.
		InputStream inputStream = httpResponse.getEntity().getContent();

		DocumentBuilderFactory Factory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it
		try {
			Factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			Log.d("selderio", "ParserConfigurationException = " + e);
		}
		// A parser that does not support the feature only logs the failure, and parsing goes on
		// with its default settings.
		DocumentBuilder Builder = Factory.newDocumentBuilder();
		Document Document1;
		try {
			Document1 = Builder.parse(inputStream);
		} finally {
			inputStream.close();
		}
		mRootElement = Document1.getDocumentElement();
		// Each element child of the root counts as one record. Its SUBJECT, PROBLEM, URL and
		// UPDATE_DATE child elements become map entries, and other elements are ignored.
		NodeList AsusList = mRootElement.getChildNodes();
		NodeList InfoList;
		Node node;
		HashMap<String, String> mHashMap = new HashMap<String, String>();

		for (int i = 0; i < AsusList.getLength(); i++) {
			if (AsusList.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// A fresh map for each record keeps entries apart. A record that lacks a child gets no
			// key for it, and a repeated child name keeps only its last value; for example, a
			// record with SUBJECT "a" and URL "u" becomes {SUBJECT=a, URL=u}.
			mHashMap = new HashMap<String, String>();
			InfoList = AsusList.item(i).getChildNodes();
			for (int j = 0; j < InfoList.getLength(); j++) {
				node = InfoList.item(j);
				if (node.getNodeName() != "#text") {
					if (node.getNodeName().equals("SUBJECT")) {
						mHashMap.put(node.getNodeName(), node.getTextContent());
					} else if (node.getNodeName().equals("PROBLEM")) {
						mHashMap.put(node.getNodeName(), node.getTextContent());
					} else if (node.getNodeName().equals("URL")) {
						mHashMap.put(node.getNodeName(), node.getTextContent());
					} else if (node.getNodeName().equals("UPDATE_DATE")) {
						mHashMap.put(node.getNodeName(), node.getTextContent());
					}
				}
			}
			KnowledgeDate.add(mHashMap);
		}
		// This publishes a reference to the same list, so later appends are visible through
		// MyGlobalVars as well.
		MyGlobalVars.KnowledgeDate = KnowledgeDate;
	}
}
