/*
 * Static helpers that send an HTTP POST through Apache HttpClient and return the raw response.
 * Three overloads cover a URL-encoded form body, a string body with custom headers, and custom
 * headers together with a form body. Each call builds a new client with a 5-second connect timeout
 * and a 10-second read timeout. When encoding or executing throws, the exception is logged and
 * null is returned, so callers must test for null before reading the status line.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class OauthHttpPost {
	/**
	 * Connect timeout in milliseconds; timeoutSocket below is the read timeout, also in
	 * milliseconds.
	 */
	private static int timeoutConnection = 5000;
	private static int timeoutSocket = 10000;
	/**
	 * Rebuilt on every call from the two timeouts just before that call's client is created.
	 */
	private static HttpParams httpParameters;
	private static String className = "OauthHttpPost";

	public static HttpResponse getResponse(String url, HashMap<String, String> bodyParams) {
		LogTool.FunctionInAndOut(className, "getResponse", LogTool.InAndOut.In);

		HttpResponse httpResponse = null;

		HttpPost mHttpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// One name-value pair per map entry, in HashMap iteration order, so the field order in the
		// body is not fixed.
		for(Map.Entry<String, String> entry : bodyParams.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);

		try {
			// Form encoding escapes in UTF-8 and turns spaces into '+', so a=1 and b="x y" are
			// sent as a=1&b=x+y in some order.
			mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// An exception thrown here or by the entity constructor leaves httpResponse null,
			// which is what the caller receives.
			httpResponse = mHttpClient.execute(mHttpPost);
		} catch(Exception e) {
			LogTool.FunctionException(className, "getResponse", e);
		}
		LogTool.FunctionReturn(className, "getResponse");
		return httpResponse;
	}

	public static HttpResponse getResponse(String url, HashMap<String, String> headParams, String body) {
		LogTool.FunctionInAndOut(className, "getResponse", LogTool.InAndOut.In);

		HttpResponse httpResponse = null;

		HttpPost mHttpPost = new HttpPost(url);

		for(String keyString : headParams.keySet()) {
			// setHeader replaces any header with the same name, so each map key produces exactly
			// one header.
			mHttpPost.setHeader(keyString, headParams.get(keyString));
		}

		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		
		try {
			// The body text is sent unchanged apart from being encoded as UTF-8 bytes.
			StringEntity encodeBody = new StringEntity(body, "UTF-8");
			mHttpPost.setEntity(encodeBody);
			httpResponse = mHttpClient.execute(mHttpPost);
		}  catch(Exception e) {
			LogTool.FunctionException(className, "getResponse", e);
		}
		LogTool.FunctionReturn(className, "getResponse");
		return httpResponse;
	}
	
	public static HttpResponse getResponse(String url, HashMap<String, String> headParams, HashMap<String, String> bodyParams) {
		LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.In);
		HttpResponse httpResponse = null;
		
		HttpPost mHttpPost = new HttpPost(url);
		
		for(String key: headParams.keySet()) {
			// Headers are applied before the form entity is attached; the body is built the same
			// way as in the form-only overload.
			mHttpPost.setHeader(key, headParams.get(key));
		}
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for(Map.Entry<String, String> entry : bodyParams.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		
		try {
			mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpResponse = mHttpClient.execute(mHttpPost);
		}  catch(Exception e) {
			LogTool.FunctionException(className, "getResponse", e);
		}
		LogTool.FunctionReturn(className, "getResponse");
		return httpResponse;
	}
}
