/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/** Keeps the registered callback; a login cannot start without the Facebook app, so it is cancelled. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callback = null;
    }

    public void logOut() {
    }
}
