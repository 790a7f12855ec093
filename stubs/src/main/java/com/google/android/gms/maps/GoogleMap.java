/*
 * Stand-in for Google Maps (play-services-maps, not on Maven Central and needing Google Play
 * services on a device): a plain map that keeps its markers, camera and listeners and draws no
 * tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Gives the view shown over a tapped marker. */
    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);

        android.view.View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(com.google.android.gms.maps.model.CameraPosition position);
    }

    /** The markers on the map, in the order they were added. */
    public final List<Marker> markers = new ArrayList<Marker>();
    public LatLng cameraTarget;
    public float cameraZoom;
    public boolean myLocationEnabled;
    public OnMarkerClickListener markerClickListener;
    public OnMapClickListener mapClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    public OnCameraChangeListener cameraChangeListener;
    /** The info window of the marker shown last, as the adapter made it. */
    public android.view.View infoWindow;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        marker.owner = this;
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom >= 0) {
            cameraZoom = update.zoom;
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    public com.google.android.gms.maps.model.CameraPosition getCameraPosition() {
        return new com.google.android.gms.maps.model.CameraPosition(cameraTarget, cameraZoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }
}
