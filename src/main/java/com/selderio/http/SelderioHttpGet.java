/*
 * Sends blocking HTTP GET requests with the Apache HttpClient and returns the raw response, or
 * null when the request throws. Two overloads turn a map of parameters into a URL-encoded query
 * string appended to the given URL, and the third sends the URL as it is. Each call builds a fresh
 * client whose connect and read timeouts come either from the shared static defaults or, in the
 * four-argument overload, from the caller.
 */
package com.selderio.http;

import android.util.Log;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SelderioHttpGet {

	private static final String className = SelderioHttpGet.class.getSimpleName() ;
	
	/**
	 * Default connect timeout in milliseconds, used by the first two overloads; it is static, so
	 * changing it affects every later call.
	 */
	private static int timeoutConnection = 10000;
	/**
	 * Default socket read timeout in milliseconds, the longest wait for data once the connection
	 * is open.
	 */
	private static int timeoutSocket = 15000;
	
	public static HttpResponse getResponse(String url, HashMap<String, String> data) {
		LogTool.FunctionInAndOut(className, "getResponse", LogTool.InAndOut.In);
		HttpResponse httpResponse = null;
		StringBuilder builder = new StringBuilder(url);
		if (data.size() > 0) {
			// 使用for-each就可以取得所有的健值
			for (Map.Entry<String, String> entry : data.entrySet()) {
				builder.append(entry.getKey());
				builder.append("=");
				try {
					// 因為有中文字,所以要
					builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the value is dropped but "key=" and "&" are still
					// written, so that pair ends up with an empty value.
					e.printStackTrace();
				}
				// Every pair ends with "&", and the last one is trimmed after the loop, which is
				// why the trim runs only when the map is non-empty.
				builder.append("&");
			}
		// 把最後一個&給移除掉
			builder = builder.deleteCharAt(builder.length() - 1);
		}
		LogTool.Message(Log.DEBUG, "JSP", "httpGet Url = " + builder.toString());
		HttpGet mHttpGet = new HttpGet(builder.toString());
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(
				httpParameters, timeoutSocket);
		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		// Any exception, including timeouts and unknown hosts, is logged and swallowed, so callers
		// must check for a null response.
		try {
			// execute 執行
			httpResponse = mHttpClient.execute(mHttpGet);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getResponse", e);
		}
		LogTool.FunctionReturn(className, "getResponse");
		return httpResponse;
	}
	
	public static HttpResponse getResponse(String url) {
        LogTool.FunctionInAndOut(className, "getResponse", LogTool.InAndOut.In);
        LogTool.Message(Log.DEBUG, "JSP", "httpGet Url = " + url);
        HttpResponse httpResponse = null;
		HttpGet mHttpGet = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(
				httpParameters, timeoutSocket);
		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		try {
			// execute 執行
			httpResponse = mHttpClient.execute(mHttpGet);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getResponse", e);
		}
        LogTool.FunctionReturn(className, "getResponse");
        return httpResponse;
	}
	
	/**
	 * Builds the query string the same way as the two-argument overload, but uses per-call connect
	 * and socket timeouts in milliseconds instead of the static defaults.
	 */
	public static HttpResponse getResponse(String url, HashMap<String, String> data,int newTimeoutConnection,int newTimeoutSocket) {
        LogTool.FunctionInAndOut(className, "getResponse", LogTool.InAndOut.In);
        HttpResponse httpResponse = null;
		StringBuilder builder = new StringBuilder(url);
		if (data.size() > 0) {
			// 使用for-each就可以取得所有的健值
			for (Map.Entry<String, String> entry : data.entrySet()) {
				builder.append(entry.getKey());
				builder.append("=");
				try {
					// 因為有中文字,所以要
					builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				builder.append("&");
			}
		// 把最後一個&給移除掉
		builder = builder.deleteCharAt(builder.length() - 1);
		}
		LogTool.Message(Log.DEBUG, "JSP", "httpGet Url = " + builder.toString());
		HttpGet mHttpGet = new HttpGet(builder.toString());
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters, newTimeoutConnection);
		HttpConnectionParams.setSoTimeout(
				httpParameters, newTimeoutSocket);
		HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		try {
			// execute 執行
			httpResponse = mHttpClient.execute(mHttpGet);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getResponse", e);
		}
        LogTool.FunctionReturn(className, "getResponse");
        return httpResponse;
	}
}
