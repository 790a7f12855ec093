package com.teltario.asusapi_lib.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.api.asusMsgApi.AMServerUtil;
import com.teltario.api.asusMsgApi.GetSenderListAndLatestMessageApi;
import com.teltario.ia.asusapp.MyGlobalVars;

import core.base.app.settings.AppSettings;

import java.util.Locale;

/**
 * This device on the message server: registered in the app's language (and to the member when
 * logged in and the member's messages are wanted), or unregistered when notifications are off;
 * and the unread count for the badge. Calls block: make them off the main thread.
 */
public class PushNotificationManager {
    public static final String LANGUAGE_CHANGED_ACTION = "com.teltario.ia.asusapp.LANGUAGE_CHANGED";
    /** Unread messages over all senders, as last read from the server. */
    public static int badgeCount;
    private static PushNotificationManager instance;
    private final Context context;

    private PushNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs().getBoolean("enabled", true);
    }

    public boolean isMemberEnabled() {
        return prefs().getBoolean("member", true);
    }

    /** Registers the device in the app's current language. */
    public boolean register() {
        return register(AppSettings.getCurrentLocale());
    }

    public boolean register(Locale locale) {
        Log.d("myasus", "<PushNotificationManager><register><In>");
        if (!isEnabled()) {
            return true;
        }
        String cusId = isMemberEnabled() ? MyGlobalVars.loginData.get("Cus_id") : null;
        return AMServerUtil.register(context, "01", MyGlobalVars.gcm_reg_id, cusId, locale.toLanguageTag(),
                MyGlobalVars.loginData.get("Ticket"));
    }

    /** The app's language changed: the server sends messages in the new one. */
    public void setLanguage(Locale locale) {
        register(locale);
    }

    /** Notifications on (registered) or off (unregistered); kept only when the server agreed. */
    public boolean setEnabled(boolean enabled) {
        boolean done = enabled ? AMServerUtil.register(context, "01", MyGlobalVars.gcm_reg_id,
                isMemberEnabled() ? MyGlobalVars.loginData.get("Cus_id") : null,
                AppSettings.getCurrentLocale().toLanguageTag(), MyGlobalVars.loginData.get("Ticket"))
                : AMServerUtil.unregister("01", MyGlobalVars.gcm_reg_id);
        if (done) {
            prefs().edit().putBoolean("enabled", enabled).apply();
        }
        return done;
    }

    /** The member's own messages on or off: registers with or without the member's id. */
    public boolean setMemberEnabled(boolean enabled) {
        boolean done = AMServerUtil.register(context, "01", MyGlobalVars.gcm_reg_id,
                enabled ? MyGlobalVars.loginData.get("Cus_id") : null,
                AppSettings.getCurrentLocale().toLanguageTag(), MyGlobalVars.loginData.get("Ticket"));
        if (done) {
            prefs().edit().putBoolean("member", enabled).apply();
        }
        return done;
    }

    /**
     * Reads the count again. Home's receiver calls it on the main thread and reads badgeCount right after, so the
     * request runs on a worker thread (no network on the main thread) and this waits for it.
     */
    public void refreshBadgeCount() {
        Thread read = new Thread(new Runnable() {
            @Override
            public void run() {
                GetSenderListAndLatestMessageApi api = new GetSenderListAndLatestMessageApi("01", MyGlobalVars.loginData.get("Ticket"));
                if (api.Start()) {
                    badgeCount = api.getUnreadCount();
                }
            }
        });
        read.start();
        try {
            read.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
