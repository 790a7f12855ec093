package com.teltario.setupwizard;

import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.RegisterRequest;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import org.json.JSONObject;

/**
 * Registers this device to the member who has just signed in at the setup wizard's account step.
 */
public class AccountLoginHelper {

    /** The account step as sign-in and device registration report to it. */
    public interface LoginCallback extends LoadingView {
        void onLoginSuccess();

        void onLoginFailed(String login, String message);

        /** The open id has no account yet: sign it up with these details. */
        void showSignUpDetail(String type, String uid, String email);

        /** The server's StatusCode other than 1 (3 already registered, 6 unknown serial), 0 without an answer. */
        void onRegisterError(int statusCode);

        void onRegisterSuccess(String message);
    }

    private LoginCallback callback;

    public void attach(LoginCallback callback) {
        this.callback = callback;
    }

    public void detach() {
        callback = null;
    }

    public void registerProduct(final String serialNumber) {
        new BackgroundTask<Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.showLoadingView();
                }
            }

            @Override
            protected JSONObject doInBackground(Void unused) {
                try {
                    return ApiClient.send(new RegisterRequest(serialNumber));
                } catch (Exception e) {
                    Log.d("myasus", "<AccountLoginHelper><registerProduct> " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                if (callback == null) {
                    return;
                }
                callback.dismissLoadingView();
                int statusCode = reply == null ? 0 : reply.optInt("StatusCode");
                if (statusCode == 1) {
                    callback.onRegisterSuccess(reply.optString("Message"));
                } else {
                    callback.onRegisterError(statusCode);
                }
            }
        }.execute();
    }
}
