/*
 * createChannel makes the channel that build posts its notifications on. On Android 8 and later, a
 * notification on CHANNEL_ID is shown only once a channel with that id has been created through
 * NotificationManager.
 */
package com.teltario.ia.asusapp.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.R;

/** The status-bar notification of a push: the app's name over the short text; a tap opens it. */
public class NotificationBuilder {
    /**
     * Public and not final, so any caller may change it. A notification posted again under the
     * same id replaces the earlier one.
     */
    public static int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "push_messages";

    public NotificationChannel createChannel() {
        // The channel name comes from the application context, so it does not depend on which
        // screen asks. IMPORTANCE_HIGH lets the notification pop up over the screen.
        return new NotificationChannel(CHANNEL_ID,
                MyApplication.getAppContext().getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * setAutoCancel removes the notification once it is tapped. The text is the push's short
     * message, which is null when the payload had no ShortMessages key.
     */
    public Notification build(Context context, PushMessage message, PendingIntent intent) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message.shortMessages)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
    }
}
