package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import core.base.app.settings.AppSettings;

/**
 * The web sign-in's work off the main thread. Task 5: the region is not known yet, so the
 * server's config is read again, then the sign-in page of that region loads (else an error).
 */
public class BackgroundTask {
    public static final int LOAD_REGION = 5;
    private final int task;
    private final LoginWebViewActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BackgroundTask(int task, LoginWebViewActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    public void execute(Object param) {
        if (task != LOAD_REGION) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    AppSettings.queryRegionInfo();
                    ok = !AppSettings.getRegion(activity.getLocale()).isEmpty();
                } catch (Exception e) {
                    Log.d("myasus", "<BackgroundTask><execute> " + e);
                    ok = false;
                }
                final boolean loaded = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            activity.region = AppSettings.getRegion(activity.getLocale());
                            activity.setupWebView();
                        } else {
                            activity.onError(0);
                        }
                    }
                });
            }
        }).start();
    }
}
