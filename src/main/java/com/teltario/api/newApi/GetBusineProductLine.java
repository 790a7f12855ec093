/*
 * Fetches an XML document by HTTP GET from a URL read from string resources and turns each
 * ProductLine element into a map of child node name to text content, collected in the Products
 * list. Start drives the work: it calls Run, which does the request, parses the body into a DOM
 * and stores its root in the inherited mRootElement. Run reports success only for HTTP 200, and
 * only then does Start walk that root. Callers read the result through getProductsList after
 * Start; every failure is logged and turned into a false return.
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

public class GetBusineProductLine extends ApiBase {

	/**
	 * Resolved once in the constructor from the GetRecommendProductURL string resource and reused
	 * by every Run.
	 */
	private String apiUrl;
	/**
	 * One map per ProductLine element, keyed by child node name; a repeated child name keeps only
	 * its last value, since HashMap.put overwrites.
	 */
	private ArrayList<HashMap<String,String>> Products;
	
	/***********************************************/
	/*               Override Field                */
	/***********************************************/
	@Override
	protected Boolean Run() {
		Log.d("myasus","<GetBusineProductLine><Run><In>");
		try {
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(apiUrl);
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			Log.d("selderio", "statusCode = " + statusCode);
			
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();			
			// Any external entity or DTD the response refers to resolves to empty input, so
			// parsing never loads it from elsewhere.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				// Closing in finally releases the response stream even when parse throws.
				_InputStream.close();
			}
			// Stored before the status check, so a non-200 reply with a parseable body still
			// replaces the root kept in ApiBase.
			mRootElement = _Document.getDocumentElement();
			
			// Only exactly 200 counts as success; other 2xx codes such as 204 also return false.
			if(statusCode == HttpStatus.SC_OK)
			{
				Log.d("myasus","<GetBusineProductLine><Run><Out>");
				Log.d("myasus","<GetBusineProductLine><Run><Return0>");
				return true;	
			}
			else
			{
				Log.i("Macalog", "false");
				Log.d("myasus","<GetBusineProductLine><Run><Out>");
				Log.d("myasus","<GetBusineProductLine><Run><Return1>");
				return false;
			}			
		} catch (Exception e) {
			Log.i("Macalog", e.toString());
			Log.d("myasus","<GetBusineProductLine><Run><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus","<GetBusineProductLine><Run><Return2>");
			return false;
		} 
	}

	@Override
	public Boolean Start() {
		Log.d("myasus","<GetBusineProductLine><Start><In>");
		if(Run())
		{
			try {
		        // getElementsByTagName matches ProductLine at any depth below the root, in
		        // document order.
		        NodeList _List = mRootElement.getElementsByTagName("ProductLine");
		        Log.d("selderio", "_List.size = " + _List.getLength());
		        for (int i = 0; i < _List.getLength(); i++)	
		        {
		        	HashMap<String, String> _HashMap = new HashMap<String, String>();
		        	// Only direct children are read, and getTextContent joins all nested text, so
		        	// <ProductLine><Id>3</Id><Name>X</Name></ProductLine> gives {Id=3, Name=X}.
		        	for (int j = 0; j<_List.item(i).getChildNodes().getLength(); j++){
		        		Node _Node = _List.item(i).getChildNodes().item(j);
		        		if( _List.item(i).getChildNodes().item(j).getNodeName() != "#text")
		        			_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
		        	}		        	
		        	// Maps are appended to the existing list, so calling Start twice doubles the
		        	// entries, and an exception partway through leaves the earlier maps in place.
		        	Products.add(_HashMap);
		        }
		        Log.d("myasus","<GetBusineProductLine><Start><Out>");
		        Log.d("myasus","<GetBusineProductLine><Start><Return0>");
		        return true;
		    } catch (Exception e) {		    	
		        e.printStackTrace();
		        Log.d("myasus","<GetBusineProductLine><Start><Exception><"+e.toString()+"><"+e.getMessage()+">");
		        Log.d("myasus","<GetBusineProductLine><Start><Return1>");
		        return false;
		    }
		}
		else
		{
			Log.d("myasus","<GetBusineProductLine><Start><Out>");
			Log.d("myasus","<GetBusineProductLine><Start><Return2>");			
			return false;
		}
		
	}
	/**
	 * mContext must already be set before construction, since the URL is read from its resources
	 * here.
	 */
	public GetBusineProductLine() {
		Log.d("myasus","<GetBusineProductLine><GetBusineProductLine><In>");		
		Products = new ArrayList<HashMap<String,String>>();	
		apiUrl = mContext.getResources().getString(R.string.GetRecommendProductURL);
		Log.d("selderio","apiUrl = "+apiUrl);
		Log.d("myasus","<GetBusineProductLine><GetBusineProductLine><Out>");
	}

	/**
	 * Returns the inherited mHashMap as is; the product data from Start is in the list from
	 * getProductsList instead.
	 */
	public HashMap<String,String> getHashMap() {
		Log.d("myasus","<GetBusineProductLine><getHashMap><In>");
		Log.d("myasus","<GetBusineProductLine><getHashMap><Out>");
		Log.d("myasus","<GetBusineProductLine><getHashMap><Return>");	
		return mHashMap;
	}
	/**
	 * Hands out the live list itself, so caller changes and later Start calls show through it.
	 */
	public ArrayList<HashMap<String,String>> getProductsList(){
		Log.d("myasus","<GetBusineProductLine><getProductsList><In>");
		Log.d("myasus","<GetBusineProductLine><getProductsList><Out>");
		Log.d("myasus","<GetBusineProductLine><getProductsList><Return>");
		return Products;
	}	
}
