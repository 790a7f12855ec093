/*
 * Stand-in for the Baidu map SDK v2 (not on Maven Central; a map service): a plain map view that
 * keeps its overlays, items, centre and zoom and draws no tiles; its place search asks the stand-in
 * server's geocoding. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's engine. The stand-in map service has no key server, so init reports the permission
 * state as granted (0), afterwards on the main thread as the SDK does; it reports no network state.
 */
public class BMapManager {
    private final Context context;
    private boolean started;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(String key, final MKGeneralListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onGetPermissionState(0);
                }
            });
        }
        return true;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public void destroy() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
