package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The web sign-in screen's results: 0, an open-id sign-up, done, loads the sign-in page again to
 * sign in with the new account; 1, a login screen that signed in, closes the web sign-in as signed in.
 */
public class LoginResultCallback implements ActivityResultCallback<ActivityResult> {
    private final LoginWebViewActivity activity;
    private final int which;

    public LoginResultCallback(LoginWebViewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (which == 0) {
            activity.setupWebView();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
