package com.weldemex.SignalR.Http;

import android.os.Build;

import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.RequestHandler;

/**
 * AsyncHttpClient whose requests are executed by
 * {@link DoParallelHttpRequestTask}, so they can run in parallel.
 * 
 */
public class ParallelHttpClient extends AsyncHttpClient {

	static {
		// Runs once when the class loads, before any client is built; both settings are
		// process-wide. ensureCookieManager is skipped at SDK 8 and below because
		// java.net.CookieManager arrives in SDK 9.
		disableConnectionReuseIfNecessary();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ensureCookieManager();
		}
	}

	/**
	 * No-arg constructor with an empty base URL
	 */
	public ParallelHttpClient() {
		this("");
	}

	/**
	 * Constructs new parallel instance of HTTP client for the given base URL
	 * 
	 * @param baseUrl
	 *            The base URL
	 */
	public ParallelHttpClient(String baseUrl) {
		super(new ParallelAsyncTaskFactory(), baseUrl);
	}

	/**
	 * Constructs new parallel instance of HTTP client for the given base URL
	 * with a custom {@link RequestHandler}.
	 * 
	 * @param baseUrl
	 *            The base URL
	 * @param requestHandler
	 *            The request handler
	 */
	public ParallelHttpClient(String baseUrl, RequestHandler requestHandler) {
		super(new ParallelAsyncTaskFactory(), baseUrl, requestHandler);
	}

	/**
	 * Disables HTTP keep-alive on versions before Froyo
	 */
	private static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// This system property turns off keep-alive for all HttpURLConnection use in the
			// process, not just this client.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
