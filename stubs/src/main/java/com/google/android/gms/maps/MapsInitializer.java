/*
 * Stand-in for Google Maps (play-services-maps, not on Maven Central and needing Google Play
 * services on a device): a plain map that keeps its markers, camera and listeners and draws no
 * tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
