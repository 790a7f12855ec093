package com.weldemex.SignalR.Http;

import android.os.AsyncTask;
import android.os.Build;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.android.DoHttpRequestTask;

/**
 * Handles the {@link HttpRequest} execution, running requests in parallel
 * where the Android version allows it.
 * 
 */
public class DoParallelHttpRequestTask extends DoHttpRequestTask {

	/**
	 * @param httpClient
	 *            The HTTP client
	 * @param callback
	 *            Optional callback.
	 */
	public DoParallelHttpRequestTask(AsyncHttpClient httpClient,
			AsyncCallback callback) {
		super(httpClient, callback);

	}

	/**
	 * Above SDK 10 the request runs on the {@link AsyncTask} thread pool
	 * executor; otherwise the default execution is used.
	 */
	@Override
	public void execute(HttpRequest httpRequest) {
		// executeOnExecutor exists only from SDK 11. Above SDK 10 the thread pool is named
		// explicitly, because newer default execute runs tasks one at a time.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.execute(httpRequest);
		} else {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);
		}
	}
}
