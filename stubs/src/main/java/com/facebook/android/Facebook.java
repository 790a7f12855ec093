/* Stand-in for the old Facebook Android SDK 3.x (sign-in and sharing service, not rebuilt here): the members the app calls. */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The old SDK's client. No Facebook app id is set here (see com.facebook.FacebookSdk), so no
 * authorize flow can start: it is cancelled at once, and nothing is ever authorised.
 */
public class Facebook {
    public static final int FORCE_DIALOG_AUTH = -1;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        listener.onCancel();
    }

    /** No Facebook activity was started, so there is no result to hand on. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
