/* Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging, push
 * service, not rebuilt here): the members the app calls. No push arrives by itself: a test or the start
 * command creates the service and hands a message in through onMessageReceived, or a token through
 * onNewToken. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
