/* Stand-in for the old Facebook Android SDK 3.x (sign-in and sharing service, not rebuilt here): the members the app calls. */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Graph API requests of the old SDK. With no authorised session (no app id here) the Graph API
 * refuses every request, a profile read or a wall post alike: the listener gets onFacebookError.
 */
public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
        request(graphPath, parameters, httpMethod, listener, null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
        listener.onFacebookError(new FacebookError("An active access token must be used to query " + graphPath), state);
    }
}
