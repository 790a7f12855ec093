/*
 * Stand-in for Google Maps (play-services-maps, not on Maven Central and needing Google Play
 * services on a device): a plain map that keeps its markers, camera and listeners and draws no
 * tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map this view shows (lets a test tap its markers). */
    public GoogleMap getMap() {
        return map;
    }

    /** Hands the map over at once: there are no tiles to wait for. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
