/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base, which needs Google Play
 * services on a device): only the members the app calls. The app never connects one, so nothing
 * here talks to a service.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract boolean isConnected();

    public abstract void disconnect();
}
