package com.teltario.ia.asusapp;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    static final String SENDER_ID = "YOUR_SENDER_ID"; // Place here your Google project id
    static final String REGISTER_URL = "https://api.vendor.example/Notification/GCM/register";
    static final String UNREGISTER_URL = "https://api.vendor.example/Notification/GCM/unregister";
    static final String APP_Name = "MyASUS";
    static final String EXTRA_MESSAGE = "message";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.teltario.ia.asusapp.DISPLAY_MESSAGE";

    /**
     * Broadcasts a message to be displayed.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void send_Broadcast(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
