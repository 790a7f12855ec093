/*
 * Stand-in for the Baidu map SDK v2 (not on Maven Central; a map service): a plain map view that
 * keeps its overlays, items, centre and zoom and draws no tiles; its place search asks the stand-in
 * server's geocoding. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/** Keeps its items in the order they were added; an item without a marker takes the default one. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    protected MapView mMapView;
    private final Drawable defaultMarker;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mMapView = mapView;
    }

    public void addItem(Item item) {
        if (item.getMarker() == null) {
            item.setMarker(defaultMarker);
        }
        items.add(item);
    }

    public boolean removeItem(Item item) {
        return items.remove(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public boolean updateItem(Item item) {
        return items.contains(item);
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public ArrayList<Item> getAllItem() {
        return new ArrayList<Item>(items);
    }

    public int size() {
        return items.size();
    }

    /** A tap on an item. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map: a tap on an item's point goes on to onTap(index). */
    public boolean onTap(GeoPoint pt, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPoint().equals(pt)) {
                return onTap(i);
            }
        }
        return false;
    }
}
