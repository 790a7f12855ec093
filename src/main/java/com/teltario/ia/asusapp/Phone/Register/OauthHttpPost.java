/*
 * Sends HTTP POST requests with Apache HttpClient and hands back the raw response. Three static
 * overloads cover a form-encoded body, headers with a raw UTF-8 string body, and headers with a
 * form-encoded body. Each call builds its own post, timeout parameters and client, so nothing is
 * pooled or reused between calls. Every overload swallows exceptions thrown while encoding or
 * executing and returns null instead, so callers must check for null before reading the response.
 */
package com.teltario.ia.asusapp.Phone.Register;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class OauthHttpPost {
	/**
	 * Milliseconds allowed for the TCP connection to be established before the attempt fails.
	 */
	private static int timeoutConnection = 5000;
    // Set the default socket timeout (SO_TIMEOUT) 
    // in milliseconds which is the timeout for waiting for data.
    private static int timeoutSocket = 10000;

    /**
     * Rebuilt on every call.
     */
    private static HttpParams httpParameters;
    
    /**
     * Form-encodes bodyParams as UTF-8 and posts them with no extra headers; a null map throws
     * NullPointerException, because the loop runs outside the try.
     */
    public static HttpResponse getResponse(String url,HashMap<String, String> bodyParams){
    	
    	HttpResponse httpResponse = null;
    	HttpPost mHttpPost = new HttpPost(url);
    	
    	
		// HashMap iteration order is unspecified, so the order of fields in the encoded body can
		// vary from one call to the next.
		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> _Pair : bodyParams.entrySet()) {
			_Parm.add(new BasicNameValuePair(_Pair.getKey(),_Pair.getValue()));
		}
    	
    	
		// Written on every call and read only later in the same call, so the static holds nothing
		// that must persist between requests.
		httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    // A fresh client per request means each response owns its connection, and the caller must
	    // consume or release the entity.
	    HttpClient mHttpClient  = new DefaultHttpClient(httpParameters);
	    
	    try {
	    	mHttpPost.setEntity(new UrlEncodedFormEntity(_Parm,HTTP.UTF_8));
	    	httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Null here means encoding or execution failed; an HTTP error status still yields a
    	// non-null response.
    	return httpResponse;
    }
    
    
    /**
     * Posts body as a UTF-8 string entity after copying each header entry onto the request,
     * logging the URL and each step under a fixed tag.
     */
    public static HttpResponse getResponse(String url,HashMap<String, String> headParams,String body){
    	HttpResponse httpResponse = null;
    	
    	Log.d("GoogleGmailOauthTest","POST Url = "+url);
    	HttpPost mHttpPost = new HttpPost(url);
    	
    	// setHeader replaces any header with the same name, so each key ends up as exactly one
    	// header.
    	for (String key : headParams.keySet()) {
			mHttpPost.setHeader(key, headParams.get(key));
		}
    	
		httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    HttpClient mHttpClient  = new DefaultHttpClient(httpParameters);
	    
	    try {
	    	Log.d("GoogleGmailOauthTest","Here2");
	    	
	    	// No content type is set on the entity, so any Content-Type the server needs must come
	    	// in headParams.
	    	StringEntity encodeBody = new StringEntity(body,"UTF-8");
	    	
	    	mHttpPost.setEntity(encodeBody);
	    	Log.d("GoogleGmailOauthTest","Here3");
	    	httpResponse = mHttpClient.execute(mHttpPost);
	    	Log.d("GoogleGmailOauthTest","Here4");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GoogleGmailOauthTest","Exception"+e.toString());
		}
    	return httpResponse;
    }
    
    /**
     * Combines the other two overloads: headers from headParams plus a UTF-8 form-encoded body
     * from bodyParams.
     */
    public static HttpResponse getResponse(String url,HashMap<String, String> headParams,HashMap<String, String> bodyParams){
    	
    	HttpResponse httpResponse = null;
    	HttpPost mHttpPost = new HttpPost(url);
    	
    	for (String key : headParams.keySet()) {
			mHttpPost.setHeader(key, headParams.get(key));
		}
    	
		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> _Pair : bodyParams.entrySet()) {
			_Parm.add(new BasicNameValuePair(_Pair.getKey(),_Pair.getValue()));
		}
    	
    	
		httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    HttpClient mHttpClient  = new DefaultHttpClient(httpParameters);
	    try {
	    	mHttpPost.setEntity(new UrlEncodedFormEntity(_Parm,HTTP.UTF_8));
	    	httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return httpResponse;
    }
    
}
