/*
 * start() subscribes this helper to each enabled provider and seeds the stored fix with the newest
 * cached one, so the getters can answer before any update arrives. onLocationChanged then replaces
 * the fix and forwards it to the wrapped listener, and stop() unsubscribes. The public started
 * flag shows whether start or stop ran last.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

/**
 * Follows the device location through the GPS and network providers, handing each fix to the
 * listener and keeping the last one as text coordinates ("" while there is none).
 */
public class LocationHelper implements LocationListener {
    private final Activity activity;
    private final LocationListener listener;
    /**
     * Set by start even when neither provider is enabled and no update will ever come; cleared by
     * stop.
     */
    public boolean started;
    private Location location;

    public LocationHelper(Activity activity, LocationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        Log.d("myasus", "<LocationHelper><start><In>");
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                // Asks for updates at most every 10000 ms and only after 10 m of movement; both
                // providers may be subscribed, so fixes from either replace the stored one in the
                // order they arrive.
                lm.requestLocationUpdates(provider, 10000, 10, this);
                Location last = lm.getLastKnownLocation(provider);
                // Keeps the later cached fix by timestamp: GPS at time 1000 and network at 5000
                // leave the network fix, while a null cache leaves the earlier choice.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        started = true;
    }

    public void stop() {
        ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        started = false;
    }

    public String getLatitude() {
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before forwarding, so the listener's callback already sees the new coordinates
        // through the getters.
        this.location = location;
        listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
