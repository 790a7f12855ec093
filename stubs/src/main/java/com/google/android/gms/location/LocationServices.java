/*
 * Stand-in for Google Play services location (play-services-location needs Google Play services on
 * a device): the fused location client answers from the platform LocationManager. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
