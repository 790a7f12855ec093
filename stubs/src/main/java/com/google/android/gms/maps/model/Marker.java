/*
 * Stand-in for Google Maps (play-services-maps, not on Maven Central and needing Google Play
 * services on a device): a plain map that keeps its markers, camera and listeners and draws no
 * tiles. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The map the marker is on; its info window adapter draws the marker's window. */
    public com.google.android.gms.maps.GoogleMap owner;
    private boolean infoWindowShown;

    public void showInfoWindow() {
        infoWindowShown = true;
        if (owner != null && owner.infoWindowAdapter != null) {
            android.view.View window = owner.infoWindowAdapter.getInfoWindow(this);
            owner.infoWindow = window != null ? window : owner.infoWindowAdapter.getInfoContents(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
