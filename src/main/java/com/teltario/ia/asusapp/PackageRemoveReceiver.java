package com.teltario.ia.asusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.ia.asusapp.notify.NotifyClass;
import com.baidu.android.pushservice.RegistrationReceiver;

import java.util.Locale;

/**
 * Class for receiving package removed broadcast from Android OS.
 * Forwards the broadcast to the Baidu push registration receiver when the notify scheme is 0.
 *
 */
public class PackageRemoveReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {
        Log.d("JSP", "PACKAGE REMOVED !!!!");
        // The scheme is derived from the device's default locale. A locale without a country gives
        // an empty code, which resolves to GLOBAL.
        int iScheme = NotifyClass.checkNotifyScheme(context,
                CountryUtility.returnLocaleIndex(Locale.getDefault().getCountry(), Locale.getDefault().getLanguage())
        );

        if (iScheme == 0) {
            // A fresh receiver is created and called directly with the same context and intent. It
            // only runs when the scheme is 0.
            RegistrationReceiver push_register = new RegistrationReceiver();
            push_register.onReceive(context, intent);
        }
    }
}
