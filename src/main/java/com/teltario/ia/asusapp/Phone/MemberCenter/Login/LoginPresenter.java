/*
 * Runs one login request per call on a new background thread and reports the outcome to the
 * attached LoginView on the main thread. Both login methods build a request and share run. A reply
 * marked needSignUp sends the view to open-id sign-up, any other reply counts as success, and a
 * thrown error becomes onLoginError. Detaching stops the callbacks but not a request already
 * running.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.OpenIdLoginRequest;
import com.teltario.api.request.ApiRequest;

import org.json.JSONObject;

/**
 * Logs a member in with an account and password or with an open id; ApiClient keeps the session.
 */
public class LoginPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginView view;

    public void attachView(LoginView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void login(String account, String password) {
        run(new LoginRequest(account, password));
    }

    public void loginWithOpenId(String openIdType, String openIdUid, String email) {
        run(new OpenIdLoginRequest(openIdType, openIdUid, email));
    }

    /**
     * The loading view is shown only if a view is attached. The result goes to whichever view is
     * attached when the reply arrives.
     */
    private void run(final ApiRequest request) {
        if (view != null) {
            view.showLoadingView();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String errorType = "";
                String errorMessage = "";
                try {
                    reply = ApiClient.send(request);
                } catch (ApiException e) {
                    // An ApiException supplies the status and a cleaned message. Any other
                    // exception leaves both as empty strings, so the view gets onLoginError("",
                    // "").
                    errorType = String.valueOf(e.getStatusCode());
                    errorMessage = errorText(e.getMessage());
                } catch (Exception e) {
                    Log.d("myasus", "<LoginPresenter><run> " + e);
                }
                final JSONObject result = reply;
                final String type = errorType;
                final String message = errorMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (result == null) {
                            view.onLoginError(type, message);
                        } else if (result.optBoolean("needSignUp")) {
                            view.openOpenIdSignUpDetail(result.optString("type"), result.optString("uid"),
                                    result.optString("email"));
                        } else {
                            view.onLoginSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /** The "error" of a JSON error reply, else the reply as it is. */
    static String errorText(String body) {
        try {
            // For example, {"error":"password error"} yields "password error", while JSON without
            // an error key yields the body unchanged.
            return new JSONObject(body).optString("error", body);
        } catch (Exception e) {
            // Non-JSON text is returned as it is; a null body makes the parse throw and becomes
            // "".
            return body == null ? "" : body;
        }
    }
}
