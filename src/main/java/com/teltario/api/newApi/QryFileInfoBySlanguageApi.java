/*
 * Queries file information with a parameterised HTTP GET and turns every FILE_INFO element in the
 * XML reply into a map of child node name to text content, gathered in updatelist. The constructor
 * hands the URL and parameters to ApiBase and also keeps its own references, which Run uses for
 * the request. Start calls Run, which parses the reply, stores the root in the inherited
 * mRootElement and succeeds only on HTTP 200. Start then walks that root, and getUpdatelist
 * exposes the collected maps. Each failure is logged and reported as false.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.R;
import com.selderio.http.SelderioHttpGet;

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

public class QryFileInfoBySlanguageApi extends ApiBase{
	/**
	 * Filled by Start, one map per FILE_INFO element, and returned live by getUpdatelist.
	 */
	private ArrayList<HashMap<String,String>> updatelist ;
	/**
	 * Holds the caller's map itself, not a copy, so changes the caller makes before Start alter
	 * the query sent.
	 */
	HashMap<String, String> prams;
	String url;
	
	public QryFileInfoBySlanguageApi(HashMap<String ,String > pHashMap) {
		// mContext is read before the super call completes, which Java allows only for a static
		// field, so it must be set before any instance is built.
		super(mContext.getResources().getString(R.string.QryFileInfoURL), pHashMap);
		Log.d("myasus","<QryFileInfoBySlanguageApi><QryFileInfoBySlanguageApi><In>");
		updatelist = new ArrayList<HashMap<String,String>>();
    	url = mContext.getResources().getString(R.string.QryFileInfoURL);
    	prams = pHashMap;
    	Log.d("myasus","<QryFileInfoBySlanguageApi><QryFileInfoBySlanguageApi><Out>");
	}
		
	@Override
	protected Boolean Run() {
		Log.d("myasus","<QryFileInfoBySlanguageApi><Run><In>");
		try {
			// The parameters go with the request to the same QryFileInfoURL resource that was
			// passed to ApiBase.
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(url, prams);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();			
			// External entities in the reply resolve to empty input, so the parser fetches nothing
			// beyond the response body.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				_InputStream.close();
			}
			// Set before the status check, so a parseable non-200 body still overwrites the stored
			// root.
			mRootElement = _Document.getDocumentElement();
			
			if(statusCode == HttpStatus.SC_OK)
			{
				Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Out>");
		        Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Return0>");
				return true;	
			}
			else
			{
				Log.i("Macalog", "false");
				Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Out>");
				Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Return1>");
				return false;
			}			
		} catch (Exception e) {
			Log.i("Macalog", e.toString());
			Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus","<QryFileInfoBySlanguageApi><Run><Return2>");
			return false;
		} 
	}

	@Override
	public Boolean Start() {
		Log.d("myasus","<QryFileInfoBySlanguageApi><Start><In>");
		if(Run())
		{
			try {
		        // Matches FILE_INFO elements at any depth under the root, in document order.
		        NodeList _List = mRootElement.getElementsByTagName("FILE_INFO");
		        Log.d("selderio", "_List = " + _List);
		        for (int i = 0; i < _List.getLength(); i++)	
		        {
		        	HashMap<String, String> _HashMap = new HashMap<String, String>();
		        	for (int j = 0; j<_List.item(i).getChildNodes().getLength(); j++){
		        		Node _Node = _List.item(i).getChildNodes().item(j);
		        		// Each direct child becomes an entry, e.g.
		        		// <FILE_INFO><Name>a.pdf</Name><Size>12</Size></FILE_INFO> gives
		        		// {Name=a.pdf, Size=12}, and a repeated child name keeps its last value.
		        		if( _Node.getNodeName() != "#text")
		        			_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
		        	}
		        	// Appends to the list, so repeated Start calls add duplicates, and a failure
		        	// partway keeps the maps already added.
		        	updatelist.add(_HashMap);
		        }
		        Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Out>");
		        Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Return0>");
		        return true;
		    } catch (Exception e) {
		        e.printStackTrace();
		        Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Exception><"+e.toString()+"><"+e.getMessage()+">");
		        Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Return1>");
		        return false;
		    }
		}
		else
		{
			Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Out>");
			Log.d("myasus","<QryFileInfoBySlanguageApi><Start><Return2>");
			return false;
		}		
	}	
	
	/**
	 * Returns the live list, not a copy; it is empty until Start has run successfully.
	 */
	public ArrayList<HashMap<String,String>> getUpdatelist(){
		Log.d("myasus","<QryFileInfoBySlanguageApi><getUpdatelist><In>");
		Log.d("myasus","<QryFileInfoBySlanguageApi><getUpdatelist><Out>");
		Log.d("myasus","<QryFileInfoBySlanguageApi><getUpdatelist><Return>");
		return updatelist;
	}
}
