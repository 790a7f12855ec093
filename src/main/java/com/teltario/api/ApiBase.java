/*
 * Base for the XML-over-HTTP calls. A subclass passes its parameter map to the two-argument
 * constructor, which adds the caller, session and login fields. It then calls httpGet or httpPost
 * to prepare the request. Start calls Run, which executes that request on the instance's client
 * and parses the reply into mRootElement, and getHashMapFromXMLByTagName reads rows from that
 * tree. The static fields (session, ticket, customer id, context) are shared by every instance, so
 * the Context constructor must run first, as APIClass's constructor does.
 */
package com.teltario.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApiBase {

	// ################################################################ Common Const
	
	protected static final String CallerID = "YOUR_CALLER_ID";
	protected static final String CallerPW = "YOUR_CALLER_PW";
	protected static       String Username;
	protected static       String Userpass;
	protected static final String Source   = "app_asus";
	protected static final String IMEI     = "aaaa";
	
	// ################################################################ Common Value
	
	public static String SessionID = "";
	/**
	 * Fallback login values, sent only while MyGlobalVars.loginData is empty.
	 */
	public static String Ticket    = "";
	public static String CusId      = "";
	/**
	 * Static, so it is set once through the Context constructor and then read by subclasses built
	 * with the no-argument constructor, such as RegisterApi and UnregisterApi. It stays null until
	 * that constructor runs.
	 */
	protected static Context mContext;
	
	/**
	 * Each instance has its own client; httpGet and httpPost replace mHttpGet and mHttpPost with
	 * the request that Run will execute.
	 */
	protected HttpClient mHttpClient = new DefaultHttpClient(); 
    protected HttpGet  mHttpGet  = new HttpGet(); 
    protected HttpPost mHttpPost = new HttpPost(); 
    protected Element  mRootElement;
    protected String value;
    protected Boolean mIsQuerySuccess = false;
    /**
     * Selects which prepared request Run executes. httpPost sets it only after the form entity was
     * built, and httpGet resets it.
     */
    private   Boolean mIsHttpPost = false;
    /**
     * Messages are appended one per line and never cleared, so an instance that is run again keeps
     * its earlier errors.
     */
    protected String errorMsg = "";
    /**
     * The request parameters. Only the two-argument constructor sets this map, so httpGet and
     * httpPost need that constructor.
     */
    protected HashMap<String, String> mHashMap;
	
    /**
     * Leaves mHashMap null. Subclasses that use this constructor keep their own parameters and
     * override Run.
     */
    public ApiBase() {
    	
    }
    
    /**
     * Called only to store the context in the static field; the object itself is discarded by
     * APIClass.
     */
    protected ApiBase(Context context) {
    	Log.d("myasus", "<ApiBase><ApiBase><Context><In>");
    	mContext = context;
    	Log.d("myasus", "<ApiBase><ApiBase><Context><Out>");
    }
    
    /**
     * Adds the common caller and login parameters to the given map.
     */
    protected ApiBase(String _Path, HashMap<String, String> pHashMap) {
    	Log.d("myasus", "<ApiBase><ApiBase><String><HashMap<String, String>><In>");
    	// The common fields are written into the caller's own map, which is kept by reference, so
    	// later changes to that map still reach the request.
    	pHashMap.put("CallerID", ApiBase.CallerID);
    	pHashMap.put("CallerPW", ApiBase.CallerPW);
    	pHashMap.put("SessionID", ApiBase.SessionID);
    	pHashMap.put("IMEI", ApiBase.IMEI);
    	// Once a member is logged in, loginData's "Ticket" and "Cus_id" replace the static
    	// fallbacks. Note that the key is "Cus_id" here but the parameter is sent as "CusID".
    	if(MyGlobalVars.loginData.size() == 0) {
    		pHashMap.put("Ticket", ApiBase.Ticket);
        	pHashMap.put("CusID", ApiBase.CusId);
    	} else {
    		pHashMap.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
        	pHashMap.put("CusID", MyGlobalVars.loginData.get("Cus_id"));
    	}
		mHashMap = pHashMap;
		Log.d("myasus", "<ApiBase><ApiBase><String><HashMap<String, String>><Out>");
    }
    
    protected void httpGet(String Path) {
    	Log.d("myasus", "<ApiBase><httpGet><String><In>");
    	// Each entry is appended as "&key=value" with the value encoded, so Path must already hold "?"
    	// and a first parameter. For example, "x?a=1" with {b=2} gives "x?a=1&b=2". HashMap order
    	// is unspecified, and mHashMap is set only by the two-argument constructor.
    	StringBuilder _StringBuilder = new StringBuilder(Path);
    	Set<Map.Entry<String, String>> _EntrySet = mHashMap.entrySet();
    	for (Map.Entry<String, String> _Entry : _EntrySet) {
    		_StringBuilder.append("&");
    		_StringBuilder.append(_Entry.getKey());
    		_StringBuilder.append("=");
    		_StringBuilder.append(Uri.encode(_Entry.getValue()));
    	}
    	mHttpGet = new HttpGet(_StringBuilder.toString());
        mIsHttpPost = false;
        Log.d("myasus", "<ApiBase><httpGet><String><Out>");
    }
    
    /**
     * Sends every entry of mHashMap as a UTF-8 form body. An encoding failure is only logged and
     * added to errorMsg.
     */
    protected void httpPost(String Path) {
    	Log.d("myasus", "<ApiBase><httpPost><String><In>");
    	mHttpPost = new HttpPost(Path);
    	ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();
    	Set<Map.Entry<String, String>> _EntrySet = mHashMap.entrySet();
    	for (Map.Entry<String, String> _Pair : _EntrySet) {
    		_Parm.add(new BasicNameValuePair(_Pair.getKey(), _Pair.getValue()));
    	}
    	try {  
    		mHttpPost.setEntity(new UrlEncodedFormEntity(_Parm, "UTF-8"));
    		mIsHttpPost = true;
    	} 
    	catch (Exception e) {  
    		Log.d("myasus", "<ApiBase><httpPost><Exception><Exception><"+e.toString()+">");
    		e.printStackTrace();  
    		errorMsg += "Entity error: "+e.toString()+"\n";
    	} 
    	Log.d("myasus", "<ApiBase><httpPost><String><Out>");
    }
    
    /**
     * Executes the prepared request and parses the response as XML.
     * @return true if the server answered with HTTP 200
     */
    protected Boolean Run() {
    	Log.d("myasus", "<ApiBase><Run><In>");
        Boolean _IsSuccess;
        InputStream _InputStream = null;
        try {
            
        	// -------- Execute the prepared request
        	
        	HttpResponse _HttpResponse;
        	if (mIsHttpPost) {
        		_HttpResponse = mHttpClient.execute(mHttpPost);
        	} else {
        		_HttpResponse = mHttpClient.execute(mHttpGet);
        	}
        	
        	// -------- Get Status Code
        	
        	_HttpResponse.getStatusLine().getStatusCode();
        	
        	// -------- Get InputStream from HttpResponse
        	
        	_InputStream = _HttpResponse.getEntity().getContent();
        	
        	DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
        	// Entity references are not expanded, and the resolver below answers every external
        	// entity with empty input, so a DOCTYPE in the reply loads nothing.
        	_Factory.setExpandEntityReferences(false);
            DocumentBuilder _Builder = _Factory.newDocumentBuilder();
            _Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            
            // -------- Get XML Tree
            
            Document _Document = _Builder.parse(_InputStream);
            mRootElement = _Document.getDocumentElement();
    		
            // -------- Check Status Code
            
            if(_HttpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
            	Log.d("myasus", "<ApiBase><Run><Return True>");
            	_IsSuccess = true;
            }
            else {
            	Log.d("myasus", "<ApiBase><Run><Return false><errorMsg>");
            	_IsSuccess = false;
            	errorMsg += "Got HTTP StatusCode : "+_HttpResponse.getStatusLine().getStatusCode()+"\n";
            }
        }
        catch (Exception e) {
        	errorMsg += "Run Exception : "+e.toString()+"\n";
        	Log.d("myasus", "<ApiBase><Run><Exception><Exception><"+e.toString()+">");
        	Log.d("JSP", "Run Exception = " + e);
        	_IsSuccess = false;
        }
        finally {
        	// Closing in finally releases the connection's stream on both success and failure.
        	if (_InputStream != null) {
        		try {
        			_InputStream.close();
        		} catch (IOException e) {
        			Log.d("myasus", "<ApiBase><Run><Close><IOException><"+e.toString()+">");
        		}
        	}
        }
        return _IsSuccess;
    }
    
    /**
     * Subclasses override this to check the reply on top of Run, as RegisterApi does.
     */
    protected Boolean Start() {
    	Log.d("myasus", "<ApiBase><Start><Return>");
    	return Run();
    }
    
    /**
     * Needs mRootElement from a successful Run. For example, two <item><a>1</a></item> elements
     * give {tag: "item", data: [{a: "1"}, {a: "1"}]}. With no match the map is empty, so "data" is
     * absent, which is why callers check it for null. Whitespace text nodes are skipped, nested
     * elements become their joined text, and a repeated child name keeps the last value.
     */
    protected HashMap<String, Object> getHashMapFromXMLByTagName(String TagName) {
    	Log.d("myasus", "<ApiBase><getHashMapFromXMLByTagName><String><In>");
    	HashMap<String, Object> _HashMap = new HashMap<String, Object>();
    	NodeList _List = mRootElement.getElementsByTagName(TagName);
    	int _Counts = _List.getLength();
    	if (_Counts > 0) {
    		_HashMap.put("tag", TagName);
    		ArrayList<HashMap<String, String>> _DataList = new ArrayList<HashMap<String, String>>();
    		for (int i = 0; i < _Counts; i++) {
    			NodeList _NodeList = _List.item(i).getChildNodes();
    			HashMap<String, String> _Map = new HashMap<String, String>();
    			int _ChildCounts = _NodeList.getLength();
    			for (int j = 0; j < _ChildCounts; j++) {
    				Node _InnerNode = _NodeList.item(j);
    				String _NodeName = _InnerNode.getNodeName();
    				// Child elements are keyed by their tag name; "#text" nodes (indentation
    				// between elements) are dropped.
    				if (!"#text".equals(_NodeName)) {
    					String _TextContent = _InnerNode.getTextContent();
    					_Map.put(_NodeName, _TextContent);
    				}
    			}
    			_DataList.add(_Map);
    		}
    		_HashMap.put("data", _DataList);
    		Log.d("myasus", "<ApiBase><getHashMapFromXMLByTagName><String><Return>");
    		return _HashMap;
    	}
    	else {
    		return _HashMap;
    	}
    }
    
    public String getErrorMsg() {
    	Log.d("myasus", "<ApiBase><getErrorMsg><String><Return>");
    	return errorMsg;
    }
}
