/*
 * Static helpers that build an Apache HttpClient POST, run it synchronously and return the
 * HttpResponse, or null if building or sending throws. The request body can be URL-encoded form
 * fields, a raw UTF-8 string with caller-supplied headers, or a multipart upload of strings and
 * files. The string and JSON overloads only build a Content-Type header map and delegate to the
 * headers-plus-string overload. Each getResponse call creates fresh connection parameters, stores
 * them in the shared static field and builds a new client from them; uploadFile uses a default
 * client instead.
 */
package com.selderio.http;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SelderioHttpPost {
    /**
     * Reassigned on every getResponse call just before its client is built; uploadFile never reads
     * it.
     */
    private static HttpParams httpParameters;
    /**
     * Connect timeout 5000 ms, read timeout 10000 ms, applied by the getResponse overloads.
     */
    private static int timeoutConnection = 5000;
    private static int timeoutSocket = 10000;

	/**
	 * Sends bodyParams as a UTF-8 form body, so {a=1, b=x y} goes out as a=1&b=x+y, with pairs in
	 * HashMap iteration order. A null map throws NullPointerException, because the loop runs
	 * outside the try.
	 */
	public static HttpResponse getResponse(String url, HashMap<String, String> bodyParams) {
		HttpResponse httpResponse = null;
        Log.d("selderio", "POST Url = " + url);
		HttpPost mHttpPost = new HttpPost(url);

		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> _Pair : bodyParams.entrySet()) {
			_Parm.add(new BasicNameValuePair(_Pair.getKey(), _Pair.getValue()));
		}

        httpParameters = new BasicHttpParams();
        HttpConnectionParams
                .setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		try {
			// The form entity's encoding error and any I/O or timeout failure from execute land in
			// the same catch, so the caller only sees a null response.
			mHttpPost.setEntity(new UrlEncodedFormEntity(_Parm, "UTF-8"));
			httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * Each headParams entry is set with setHeader, so one value per header name; the body is sent
	 * as a UTF-8 string entity.
	 */
	public static HttpResponse getResponse(String url, HashMap<String, String> headParams, String body) {
		HttpResponse httpResponse = null;
        Log.d("selderio", "POST Url = " + url);
		HttpPost mHttpPost = new HttpPost(url);
		for (String key : headParams.keySet())
			mHttpPost.setHeader(key, headParams.get(key));

        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		try {
			StringEntity encodeBody = new StringEntity(body, "UTF-8");
			mHttpPost.setEntity(encodeBody);

			httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}
	
	/**
	 * Posts a multipart entity: each params entry becomes a string part and each file a file
	 * part.
	 */
	public static HttpResponse uploadFile(String url, HashMap<String, String> params, HashMap<File, String> files) {	
		HttpResponse httpResponse = null;
		
        HttpPost mHttpPost = new HttpPost(url);
        
        MultipartEntity mpEntity = new MultipartEntity();
        for (String key : params.keySet()) {
	    	ContentBody cbKeyContentBody;
			try {
				// A failure building one string part drops only that key; the loop carries on with
				// the other parameters.
				cbKeyContentBody = new StringBody(params.get(key), Charset.forName("UTF-8"));
		    	mpEntity.addPart(key, cbKeyContentBody);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }

        ContentBody cbFile;
        for (File file : files.keySet()) {
	        // The map value for each file is handed to FileBody as that part's MIME type.
	        cbFile = new FileBody(file, files.get(file));
			// Every file part gets the field name "File", so several files arrive under one
			// repeated name.
			mpEntity.addPart("File", cbFile);
        }
        
        mHttpPost.setEntity(mpEntity);
        try {
			// A default client built without httpParameters, so the 5000/10000 ms timeouts do not
			// apply to uploads.
			httpResponse = new DefaultHttpClient().execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;

    }

	/**
	 * Sends jsonBody as a UTF-8 application/json body.
	 */
	public static HttpResponse getResponse(String url, String jsonBody) {
		// Goes through the contentType overload, which passes the header to the
		// headers-plus-string overload.
		return getResponse(url, jsonBody, "application/json");
	}

	/**
	 * Sends body as a raw UTF-8 string with the given Content-Type.
	 */
	public static HttpResponse getResponse(String url, String body, String contentType) {
		// The map holds only Content-Type, so the request carries no other caller headers.
		HashMap<String, String> headParams = new HashMap<String, String>();
		headParams.put("Content-Type", contentType);
		return getResponse(url, headParams, body);
	}

	public static HttpResponse getResponse(String url, HashMap<String, String> headParams, HashMap<String, String> bodyParams) {
		HttpResponse httpResponse = null;

		HttpPost mHttpPost = new HttpPost(url);

		for (String key : headParams.keySet())
			mHttpPost.setHeader(key, headParams.get(key));

		ArrayList<NameValuePair> _Parm = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> _Pair : bodyParams.entrySet()) {
			_Parm.add(new BasicNameValuePair(_Pair.getKey(), _Pair.getValue()));
		}

        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(_Parm, "UTF-8"));
			httpResponse = mHttpClient.execute(mHttpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}
}
