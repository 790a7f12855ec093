/* Stand-in for Baidu push's RegistrationReceiver (Baidu push SDK, a push service not served on Maven
 * Central, not rebuilt here): the member the app calls. It keeps the broadcasts handed to it, in order, so
 * that the start command or a test can see what reached the push service. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class RegistrationReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<Intent>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
