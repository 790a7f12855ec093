/*
 * Watches the sign-in page in a WebView and turns its navigation into LoginCallback calls. Page
 * starts and finishes drive the loading view, and main-frame errors go to onError. A navigation to
 * the return address is stopped, and its query decides the outcome in this order: token, then
 * openid_type, then error, else a cancel. A token first fetches the member's profile on a
 * background thread; the profile and ticket are then stored in the shared login maps on the main
 * thread before onLoginSuccess.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.api.ApiClient;
import com.teltario.api.model.ParseProfileRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.Map;

/**
 * Follows the sign-in page in the WebView. The page ends by redirecting to the ReturnURL the
 * screen posted: with "token" (the member's ticket) when signed in, with "openid_type",
 * "openid_ticket" and "expires_in" when an open id has no account yet, with "error" when refused,
 * and with "cancel" when the user left. A ticket is kept as every login keeps it, with the
 * member's profile read by that ticket, before the screen hears of the sign-in.
 */
public class LoginWebViewClient extends WebViewClient {
    /**
     * Matched only as a prefix, so any url starting with it, with any path or query, counts as the
     * return address.
     */
    static final String RETURN_URL = "https://www.vendor.example";
    private final LoginCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LoginWebViewClient(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every page start, including redirects inside the sign-in flow, shows loading;
        // onPageFinished hides it.
        callback.showLoadingView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.dismissLoadingView();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from sub-resources such as images or scripts are ignored, so only a failed page
        // load reaches onError.
        if (request.isForMainFrame()) {
            callback.dismissLoadingView();
            callback.onError(error.getErrorCode());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Forwards to the string form so both WebView entry points share one check.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("myasus", "<LoginWebViewClient><shouldOverrideUrlLoading> " + Uri.parse(url).getHost() + Uri.parse(url).getPath());
        // Any other url returns false, and the WebView loads it normally.
        if (!url.startsWith(RETURN_URL)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("token");
        // An empty token counts as no token, so the checks below decide the outcome.
        if (token != null && !token.isEmpty()) {
            keepLogin(token);
        } else if (uri.getQueryParameter("openid_type") != null) {
            callback.onOpenIdSignUp(uri.getQueryParameter("openid_type"), uri.getQueryParameter("openid_ticket"),
                    uri.getQueryParameter("expires_in"));
        } else if (uri.getQueryParameter("error") != null) {
            // A non-numeric error becomes 0: "21" gives 21, while "denied" gives 0.
            callback.onError(parse(uri.getQueryParameter("error")));
        } else {
            callback.onSignInCancelled();
        }
        // Returning true stops the WebView from loading the return address itself in every handled
        // case.
        return true;
    }

    private static int parse(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void keepLogin(final String token) {
        // Shown here and dismissed on the main thread once the profile fetch ends, whether it
        // succeeded or failed.
        callback.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> profile = null;
                try {
                    profile = ApiClient.fetchMap(new ParseProfileRequest(token));
                } catch (Exception e) {
                    Log.d("myasus", "<LoginWebViewClient><keepLogin> " + e);
                }
                final Map<String, String> member = profile;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.dismissLoadingView();
                        if (member == null) {
                            // A failed profile fetch is reported as 21, the same code as a refused
                            // sign-in, and nothing is stored.
                            callback.onError(21);
                            return;
                        }
                        MyGlobalVars.ssoData.putAll(member);
                        MyGlobalVars.loginData.putAll(member);
                        // Put after the profile, so a Ticket key already in the profile is
                        // replaced by the token from the url.
                        MyGlobalVars.ssoData.put("Ticket", token);
                        MyGlobalVars.loginData.put("Ticket", token);
                        callback.onLoginSuccess(member.get("LoginID"), token);
                    }
                });
            }
        }).start();
    }
}
