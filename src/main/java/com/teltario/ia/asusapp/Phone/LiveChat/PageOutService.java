/*
 * Runs a one-shot check each time it is started. On the main thread it asks LiveChatManager
 * whether a chat is in progress, opens a prompt activity if so, and then stops itself. The device
 * state decides which prompt is used. With the keyguard locked or the screen not interactive, the
 * chat is force-disconnected and ForceDisconnectDialogBlackBG is shown; otherwise PageOutDialog
 * asks whether to extend the service. It can only be started, not bound.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class PageOutService extends Service {
    private final String TAG = "PageOutService";
    private Handler handler = new Handler();
    /**
     * Stops the service after every run, whether or not a prompt was opened.
     */
    private final Runnable pageOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogTool.trace(TAG, "showPageOut4MinDialog", InAndOut.In);
            if (LiveChatManager.getInstance().isChatting()) {
                showDialog();
            }
            PageOutService.this.stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogTool.trace(TAG, "onDestroy", InAndOut.In);
        // Removes the run if the service is destroyed before the posted runnable has executed.
        handler.removeCallbacks(pageOutRunnable);
        super.onDestroy();
        LogTool.trace(TAG, "onDestroy", InAndOut.Out);
    }

    private void showDialog(){
        LogTool.trace(TAG, "showDialog", InAndOut.In);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean bIsLocked = km.isKeyguardLocked();
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API level 20 (KITKAT_WATCH). Older releases use isScreenOn
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            isScreenOn = powerManager.isInteractive();
        }
        else{
            isScreenOn = powerManager.isScreenOn();
        }
        if(bIsLocked || !isScreenOn) {
            LiveChatManager.getInstance().forceDisconnect();
            Intent intent = new Intent(getBaseContext(), ForceDisconnectDialogBlackBG.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses
            // an existing instance of the dialog activity in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getBaseContext().startActivity(intent);
        }
        else {
            Intent intent = new Intent(getBaseContext(), PageOutDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getBaseContext().startActivity(intent);
        }

        LogTool.trace(TAG, "showDialog", InAndOut.Out);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.trace(TAG, "onStartCommand", InAndOut.In);
        // Posted without delay, so the check runs on a later pass of the main loop, after
        // onStartCommand has returned. Each start command posts one more run.
        handler.post(pageOutRunnable);
        LogTool.info(TAG, "onStartCommand");
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }


}
