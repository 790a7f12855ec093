package com.teltario.ia.asusapp.notify;

import android.app.NotificationManager;
import android.content.Context;

import core.base.app.AppFlags;

/** The app's notifications: clears one by its id (the live chat posts its agent messages under id 1). */
public class NotifyHelper {
    public static void clearNotification(int id) {
        ((NotificationManager) AppFlags.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
