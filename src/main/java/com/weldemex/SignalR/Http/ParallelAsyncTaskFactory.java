/*
 * Supplies AsyncHttpClient with a new DoParallelHttpRequestTask for each request, so requests can
 * run on the shared thread pool rather than one at a time.
 */
package com.weldemex.SignalR.Http;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;

public class ParallelAsyncTaskFactory implements AsyncRequestExecutorFactory {

	@Override
	public AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client,
			AsyncCallback callback) {
		return new DoParallelHttpRequestTask(client, callback);
	}
}
