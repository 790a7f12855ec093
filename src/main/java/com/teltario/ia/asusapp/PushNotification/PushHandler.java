package com.teltario.ia.asusapp.PushNotification;

import android.util.Log;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;

import java.util.Map;

/**
 * Handles the data payload of a push: the unread count it carries becomes the badge count, the
 * home screen is told, and the push is shown unless the user is already reading messages.
 */
public class PushHandler {
    private PushListener listener;

    public PushHandler() {
    }

    public void attach(PushListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }

    public void handleMessage(Map<String, String> data) {
        Log.d("myasus", "<PushHandler><handleMessage><In>");
        if (listener == null || data == null) {
            return;
        }
        PushMessage message = new PushMessage(data);
        if (data.containsKey("unread")) {
            PushNotificationManager.badgeCount = PushMessage.toInt(data.get("unread"));
        }
        listener.notifyMessageReceived();
        if (!listener.isMsgDetailForeground()) {
            listener.showNotification(message);
        }
    }
}
