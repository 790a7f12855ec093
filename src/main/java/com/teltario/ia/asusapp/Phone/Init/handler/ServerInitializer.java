/*
 * Runs AppSettings.checkConnection on a new thread and posts the outcome to the main looper. A
 * normal return calls initialize, and any exception calls showServerFailDialog. Each start call
 * makes its own thread, so a second call runs the check again alongside the first.
 */
package com.teltario.ia.asusapp.Phone.Init.handler;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.ia.asusapp.Phone.Init.InitCallbacks;

import core.base.app.settings.AppSettings;

/**
 * Fetches the app config and a session from the server off the main thread, then tells the start
 * screen whether it worked.
 */
public class ServerInitializer {
    private final InitCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ServerInitializer(InitCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void start() {
        Log.d("myasus", "<ServerInitializer><start><In>");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown by checkConnection counts as a failure, not only network
                // errors.
                boolean ok;
                try {
                    AppSettings.checkConnection();
                    ok = true;
                } catch (Exception e) {
                    Log.d("myasus", "<ServerInitializer><start> " + e);
                    ok = false;
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean done = ok;
                // Both callbacks act on the start screen, so they are run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callbacks.initialize();
                        } else {
                            callbacks.showServerFailDialog();
                        }
                    }
                });
            }
        }).start();
        Log.d("myasus", "<ServerInitializer><start><Out>");
    }
}
