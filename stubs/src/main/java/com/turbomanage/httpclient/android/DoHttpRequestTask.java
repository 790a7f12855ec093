/*
 * Stand-in for turbomanage's Android module class (http-client-android, not served on Maven
 * Central): runs one request of an AsyncHttpClient (http-client-java 0.89) on an AsyncTask and
 * hands the result to the callback on the main thread.
 */
package com.turbomanage.httpclient.android;

import android.os.AsyncTask;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class DoHttpRequestTask extends AsyncTask<HttpRequest, Void, HttpResponse> implements AsyncRequestExecutor {
    private final AsyncHttpClient client;
    private final AsyncCallback callback;
    private Exception error;

    public DoHttpRequestTask(AsyncHttpClient client, AsyncCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(HttpRequest... params) {
        try {
            return client.tryMany(params[0]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onComplete(response);
        }
    }

    @Override
    public void execute(HttpRequest httpRequest) {
        super.execute(httpRequest);
    }
}
