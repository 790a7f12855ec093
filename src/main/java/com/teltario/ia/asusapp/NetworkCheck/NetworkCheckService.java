/*
 * Runs as a started service that watches the device's default network and drives NoNetworkDialog
 * from it. Losing the default network launches the dialog, and a network becoming available
 * broadcasts the dismiss action that closes it. The callback is registered in onCreate and
 * unregistered in onDestroy, and the service stops itself when the app's task is removed. The
 * other callbacks only log.
 */
package com.teltario.ia.asusapp.NetworkCheck;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.IBinder;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class NetworkCheckService extends Service {
    /**
     * Set in onCreate and used again in onDestroy to unregister the same callback.
     */
    private ConnectivityManager connectivityManager;
    /**
     * The same callback object must be passed to both register and unregister. getApplication
     * supplies a context that does not depend on any activity.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            LogTool.logDebug("Morgan", "NetworkCallback onAvailable");
            // The default-network callback also fires right after registration when a network
            // already exists, so a dismiss broadcast goes out at start-up even if no dialog is
            // open.
            NoNetworkDialog.sendDismissBroadcast(getApplication());
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            LogTool.logDebug("Morgan", "NetworkCallback onBlockedStatusChanged");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            LogTool.logDebug("Morgan", "NetworkCallback onCapabilitiesChanged");
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            LogTool.logDebug("Morgan", "NetworkCallback onLinkPropertiesChanged");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            LogTool.logDebug("Morgan", "NetworkCallback onLosing");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            LogTool.logDebug("Morgan", "NetworkCallback onLost");
            // launch adds FLAG_ACTIVITY_NEW_TASK, which starting an activity from the application
            // context requires.
            NoNetworkDialog.launch(getApplication());
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            LogTool.logDebug("Morgan", "NetworkCallback onUnavailable");
        }
    };

    /**
     * startService can throw, for example when the app is in the background on O and later; the
     * failure is only printed and the service does not run.
     */
    public static void start(Context context) {
        try {
            Intent serviceIntent = new Intent(context, NetworkCheckService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void onDestroy() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    /**
     * Swiping the app's task away stops the service, which runs onDestroy and unregisters the
     * callback.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
