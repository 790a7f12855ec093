/*
 * Stand-in for the Baidu map SDK v2 (not on Maven Central; a map service): a plain map view that
 * keeps its overlays, items, centre and zoom and draws no tiles; its place search asks the stand-in
 * server's geocoding. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The pop-up over one point: keeps the view shown and where, until hidden. */
public class PopupOverlay extends Overlay {
    private final MapView mapView;
    private final PopupClickListener listener;
    private View shown;
    private GeoPoint point;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public void showPopup(View view, GeoPoint point, int yOffset) {
        this.shown = view;
        this.point = point;
    }

    public void hidePop() {
        shown = null;
        point = null;
    }

    /** The view shown now, or null. */
    public View getShownView() {
        return shown;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
