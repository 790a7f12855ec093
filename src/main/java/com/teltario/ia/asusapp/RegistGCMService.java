package com.teltario.ia.asusapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.teltario.ia.asusapp.notify.GCM.GCMRegister;

/**
 * Registers this device for push at boot: GCMRegister gets a registration id and hands it to the
 * message server, then stops this service whether or not that worked.
 */
public class RegistGCMService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("myasus", "<RegistGCMService><onStartCommand><In>");
		new GCMRegister().Register(getApplicationContext());
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
