/*
 * Stand-in for the Baidu map SDK v2 (not on Maven Central; a map service): a plain map view that
 * keeps its overlays, items, centre and zoom and draws no tiles; its place search asks the stand-in
 * server's geocoding. Only the members the app calls.
 */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Address search. A geocode or reverse geocode asks the map service's geocoding (the stand-in
 * server's) and hands the answer to the listener before it returns 0 (accepted). Before init there
 * is no listener: the search is accepted and nothing answers. Errors: 2 network, 100 no result.
 */
public class MKSearch {
    private static final String GEOCODE = "http://maps.googleapis.com/maps/api/geocode/json?";

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int geocode(String address, String city) {
        return search(MKAddrInfo.MK_GEOCODE, "address=" + encode(address + (city == null ? "" : city)));
    }

    public int reverseGeocode(GeoPoint point) {
        return search(MKAddrInfo.MK_REVERSEGEOCODE,
                "latlng=" + (point.getLatitudeE6() / 1e6) + "," + (point.getLongitudeE6() / 1e6));
    }

    public void destory() {
        listener = null;
    }

    private int search(int type, String query) {
        MKSearchListener l = listener;
        if (l == null) {
            return 0;
        }
        MKAddrInfo info = new MKAddrInfo();
        info.type = type;
        int error;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(GEOCODE + query).openConnection();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("results");
            if (results.length() == 0) {
                error = 100;
            } else {
                JSONObject first = results.getJSONObject(0);
                JSONObject loc = first.getJSONObject("geometry").getJSONObject("location");
                info.geoPt = new GeoPoint((int) (loc.getDouble("lat") * 1e6), (int) (loc.getDouble("lng") * 1e6));
                info.strAddr = first.getString("formatted_address");
                error = 0;
            }
        } catch (Exception e) {
            error = 2;
        }
        l.onGetAddrResult(error == 0 ? info : null, error);
        return 0;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
