/* Stand-in for Google Cloud Messaging's client (com.google.android.gms:play-services-gcm, push service, not
 * rebuilt here): the members the app calls. register hands out one registration id per app instance until
 * unregister drops it; no message arrives by itself: a test or the start command sends the app's GCM
 * receiver an intent, whose "message_type" extra getMessageType reads (none means a plain message). */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    private static GoogleCloudMessaging instance;
    private String regId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        if (regId == null) regId = "gcm-" + UUID.randomUUID();
        return regId;
    }

    public synchronized void unregister() {
        regId = null;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
