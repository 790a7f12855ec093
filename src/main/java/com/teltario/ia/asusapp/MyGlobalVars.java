package com.teltario.ia.asusapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.HashMap;

/**
 * Global variable delcaration.
 * Some variable of this class would be counted as session variable.
 *
 *
 */

public class MyGlobalVars extends Application {

    /**
     * These statics live for the whole process, not per activity. Api stays null until
     * connectionAPI runs.
     */
    public static APIClass Api;
    public static MainActivity mMain;

    public static String gcm_reg_id = ""; // Google cloud message register id
    public static String baidu_user_id = "";
    public static final String baidu_push_api_key = "YOUR_BAIDU_PUSH_API_KEY"; // API Key for Baidu push message
    public static int notify_style = 0;
    public static int notify_unread = 0;
    /**
     * -1 is outside the 0..47 index range, so returnLocale treats it as unknown and gives
     * en_Global.
     */
    public static int language = -1;
    public static HashMap<String, String> OldLoginData = new HashMap<String, String>();
    public static HashMap<String, String> loginData = new HashMap<String, String>();
    public static int Notify_message = 0;

    @Override
    public void onCreate() {
        Log.d("myasus", "<MyGlobalVars><onCreate><In>");
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so Baidu
        // push is initialised first.
        NotifyClass.checkInitBaiduPush(getApplicationContext());
        Log.d("myasus", "<MyGlobalVars><onCreate><Out>");
    }

    public static void connectionAPI(Context context) {
        Log.d("myasus", "<MyGlobalVars><connectionAPI><In>");
        // Each call replaces the shared Api instance with a new one built on the given context.
        Api = new APIClass(context);
        Log.d("myasus", "<MyGlobalVars><connectionAPI><Out>");
    }

}
