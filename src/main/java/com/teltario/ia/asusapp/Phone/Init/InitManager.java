package com.teltario.ia.asusapp.Phone.Init;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.member.BenefitListRequest;
import com.teltario.api.member.MembershipRequest;
import com.teltario.asusapi_lib.PushNotification.RegisterAsusMsgCenterService;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.notify.GCM.GCMRegister;

import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

/**
 * Runs the start-up steps for a start screen: server init, then the screen to open.
 */
public class InitManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InitCallbacks callbacks;
    private boolean welcomeOffered;

    public void attach(InitCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void detach() {
        this.callbacks = null;
    }

    public void start() {
        Log.d("myasus", "<InitManager><start><In>");
        callbacks.showLoadingView();
        callbacks.runServerInit();
        Log.d("myasus", "<InitManager><start><Out>");
    }

    /**
     * Registers the device for messages, then opens the message the app was opened with, else
     * the welcome on a first run (once: a screen that answers openWelcome with this flow again
     * gets Home), else Home.
     */
    public void startDefaultFlow() {
        Log.d("myasus", "<InitManager><startDefaultFlow><In>");
        if (callbacks == null) {
            return;
        }
        callbacks.dismissLoadingView();
        // The push token kept when it was handed out (getGCMRegId puts it into MyGlobalVars.gcm_reg_id).
        new GCMRegister().getGCMRegId(callbacks.getAppInstance());
        // Registers this device on the message server in the background.
        callbacks.getAppInstance().startService(new Intent(callbacks.getAppInstance(), RegisterAsusMsgCenterService.class));
        Intent intent = callbacks.getIntent();
        boolean firstRun = AppSettings.getLocale() == null || !TutorialPageActivity.hasShownTutorial();
        if (intent != null && ("NormalMsg".equals(intent.getAction()) || intent.getStringExtra("Sender") != null)) {
            callbacks.openMessageDetail();
        } else if (firstRun && !welcomeOffered) {
            welcomeOffered = true;
            callbacks.openWelcome();
        } else {
            callbacks.openHome();
        }
        Log.d("myasus", "<InitManager><startDefaultFlow><Out>");
    }

    /** As startDefaultFlow, after the member's data has been read again from the server. */
    public void startLoggedInFlow() {
        Log.d("myasus", "<InitManager><startLoggedInFlow><In>");
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshMember();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startDefaultFlow();
                    }
                });
            }
        }).start();
        Log.d("myasus", "<InitManager><startLoggedInFlow><Out>");
    }

    /** The member card and benefits, read again into LoginState; a failure keeps the old ones. */
    private static void refreshMember() {
        try {
            LoginState.getInstance().setMembership(ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId())));
            LoginState.getInstance().setBenefits(ApiClient.getBenefits(new BenefitListRequest()));
        } catch (Exception e) {
            Log.d("myasus", "<InitManager><refreshMember> " + e);
        }
    }
}
