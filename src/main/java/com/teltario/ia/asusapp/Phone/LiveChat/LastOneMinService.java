/*
 * A started service that forces the live chat session to disconnect, may show the disconnect
 * alert, and then stops itself. onStartCommand posts timeoutTask to a handler tied to the thread
 * that created the service. The task disconnects, opens ForceDisconnectDialog only when the device
 * is unlocked and the screen is on, and calls stopSelf. onDestroy removes any task that has not
 * run yet.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class LastOneMinService extends Service {
    private final String tag = "LastOneMinService";
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        LogTool.log(tag, "onDestroy", LogTool.InAndOut.In);
        // Drops a posted task that has not run yet, so stopping the service first prevents the
        // disconnect.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
        LogTool.log(tag, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.log(tag, "onStartCommand", LogTool.InAndOut.In);
        // Posted with no delay, so it runs on a later pass of the handler's looper. Each start
        // command posts one more run.
        handler.post(timeoutTask);
        LogTool.logExit(tag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            LogTool.log(tag, "last1Min", LogTool.InAndOut.In);
            LiveChatManager.getInstance().forceDisconnect();
            showForceDisconnectDialog();
            // Stops after one run, which leads to onDestroy.
            stopSelf();
        }
    };

    private void showForceDisconnectDialog() {
        LogTool.log(tag, "createForceDisconnectDialog", LogTool.InAndOut.In);
        boolean isKeyguardEnable = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked();
        //check is screen on
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // isInteractive exists only from API 20, so older devices fall back to isScreenOn.
        boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
        // the dialog is only shown while the device is unlocked and the screen is on
        if (!isKeyguardEnable && isScreenOn) {
            Intent intent = new Intent(getBaseContext(), ForceDisconnectDialog.class);
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getBaseContext().startActivity(intent);
        }
        LogTool.log(tag, "createForceDisconnectDialog", LogTool.InAndOut.Out);
    }
}
