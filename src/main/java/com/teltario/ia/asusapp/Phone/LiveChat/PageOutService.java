package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.UIComponent.Logger.LogPhase;

/**
 * Started service that runs one page-out check on the main thread and then stops itself.
 */
public class PageOutService extends Service {
    private final String TAG = "PageOutService";
    private Handler handler = new Handler();
    private final Runnable pageOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.trace(TAG, "showPageOut4MinDialog", LogPhase.In);
            // The prompt appears only while a chat is still active. The service stops either way.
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
        Logger.trace(TAG, "onDestroy", LogPhase.In);
        // Drops a check that has not yet run if the service is stopped early.
        handler.removeCallbacks(pageOutRunnable);
        super.onDestroy();
        Logger.trace(TAG, "onDestroy", LogPhase.Out);
    }

    private void showDialog(){
        Logger.trace(TAG, "showDialog", LogPhase.In);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean bIsLocked = km.isKeyguardLocked();
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20){
            isScreenOn = powerManager.isInteractive();
        }
        else{
            isScreenOn = powerManager.isScreenOn();
        }
        // A locked or dark screen means nobody can answer the prompt. The chat is dropped and a
        // disconnect notice is shown instead.
        if(bIsLocked || !isScreenOn) {
            LiveChatManager.getInstance().forceDisconnect();
            Intent intent = new Intent(getBaseContext(), ForceDisconnectDialogBlackBG.class);
            // NEW_TASK is required to start an activity from a Service context.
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

        Logger.trace(TAG, "showDialog", LogPhase.Out);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.trace(TAG, "onStartCommand", LogPhase.In);
        // Posted rather than run inline, so onStartCommand returns first. Each start posts another
        // check.
        handler.post(pageOutRunnable);
        Logger.info(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


}
