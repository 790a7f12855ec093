package com.teltario.ia.asusapp.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltario.ia.asusapp.MyGlobalVars;

import core.base.app.AppFlags;

/**
 * The app's notifications: clears one by its id (the live chat posts its agent messages under id 1);
 * and this device's push registration, for the start screens (calls block: make them off the main thread).
 */
public class NotifyHelper {
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void clearNotification(int id) {
        ((NotificationManager) AppFlags.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** A GCM device (outside China) gets its registration id. */
    public static void registerGcm() throws Exception {
        Log.d("myasus", "<NotifyHelper><registerGcm><In>");
        Context context = AppFlags.getContext();
        if (NotifyClass.checkNotifyScheme(context) == 1) {
            MyGlobalVars.gcm_reg_id = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
        }
        Log.d("myasus", "<NotifyHelper><registerGcm><Out>");
    }

    /** Registers this device with the message server, for the logged-in member if any; throws when refused. */
    public static void registerAsus() throws Exception {
        Log.d("myasus", "<NotifyHelper><registerAsus><In>");
        Context context = AppFlags.getContext();
        NotifyClass.update(context, context, MyGlobalVars.loginData.get("Cus_id"), MyGlobalVars.loginData.get("Ticket"), MyGlobalVars.language);
        MyGlobalVars.pushState = 1;
        Log.d("myasus", "<NotifyHelper><registerAsus><Out>");
    }

    /** Sets MyGlobalVars.pushState: 1 registered with the message server, 0 to register again (after a logout). */
    public static void setState(int state) {
        MyGlobalVars.pushState = state;
    }

    /** Forgets the registration id, so that the next start registers again. */
    public static void clearRegistration() {
        MyGlobalVars.gcm_reg_id = "";
    }
}
