package com.teltario.ia.asusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Class for listening the Boot sequence from android OS.
 * Due with connect GCM service and start the Device Regist service.
 *
 */
public class BootUpReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent action is not checked, so any broadcast routed here starts RegistGCMService.
        Log.d("myasus", "MyASUS :Boot completed receiver");
        // Each broadcast starts the service again, so it must tolerate repeated starts.
        Intent registService = new Intent(context, RegistGCMService.class);
        context.startService(registService);
    }
}
