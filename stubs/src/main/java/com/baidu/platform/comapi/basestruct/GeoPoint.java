/*
 * Stand-in for the Baidu map SDK v2 (not on Maven Central; a map service): a plain map view that
 * keeps its overlays, items, centre and zoom and draws no tiles; its place search asks the stand-in
 * server's geocoding. Only the members the app calls.
 */
package com.baidu.platform.comapi.basestruct;

/** A point in microdegrees (degrees times one million). */
public class GeoPoint {
    private int latitudeE6;
    private int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof GeoPoint) && ((GeoPoint) o).latitudeE6 == latitudeE6
                && ((GeoPoint) o).longitudeE6 == longitudeE6;
    }

    @Override
    public int hashCode() {
        return latitudeE6 * 31 + longitudeE6;
    }
}
