/* Stand-in for the old Google Cloud Messaging client library (push service, not rebuilt here): the members the app calls. */
package com.google.android.gcm;

import android.content.Context;

/** The old client's registration store. Nothing registers with GCM here, so there is no id. */
public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
