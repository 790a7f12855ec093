/*
 * IntentService that calls push-notification registration on its worker thread for each intent it
 * receives, and asks for redelivery if it is killed midway.
 */
package com.teltario.asusapi_lib.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class RegisterAsusMsgCenterService extends IntentService {

    public RegisterAsusMsgCenterService() {
        super("RegisterAsusMsgCenterService");
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushNotificationManager.getInstance(this).register();
        stopSelf();
    }
}
