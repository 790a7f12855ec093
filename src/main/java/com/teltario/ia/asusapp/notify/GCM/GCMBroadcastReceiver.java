package com.teltario.ia.asusapp.notify.GCM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands each to GCMIntentService,
 * holding a wake lock until the service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("myasus", "<GCMBroadcastReceiver><onReceive><In>");
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		Log.d("myasus", "<GCMBroadcastReceiver><onReceive><Out>");
	}
}
