package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.teltario.api.newApi.GoogleGeoCodingApi;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.HashMap;

/**
 * Device location checks and geocoding (address to coordinates and back) for the map screens.
 */
public class AddressResolver {
    private final Activity activity;

    public AddressResolver(Activity activity) {
        this.activity = activity;
    }

    /** The map service does not resolve addresses in mainland China (ISO3 "CHN"), where a web map is used. */
    public static boolean isResolvable(String region) {
        return !"CHN".equalsIgnoreCase(region);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Location may be read (fine location granted) and a provider is on. */
    public static boolean isLocationReady(Context context) {
        return isPermitted(context) && isEnabled(context);
    }

    /** The newest last-known fix of the GPS or network provider, or null. */
    public static Location getLastLocation(Context context) {
        if (!isPermitted(context)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (net != null && net.getTime() > gps.getTime())) {
            return net;
        }
        return gps;
    }

    private static boolean isPermitted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isLocationPermitted() {
        return isPermitted(activity);
    }

    public boolean isLocationEnabled() {
        return isEnabled(activity);
    }

    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Reverse geocoding; blocking, so off the main thread. */
    public String getAddressFromLocation(LatLng latLng) {
        String json = GoogleGeoCodingApi.CoorToAddr(latLng.latitude + "," + latLng.longitude,
                MyGlobalVars.Api.getLangFour());
        return GoogleGeoCodingApi.handleJSON2(json);
    }

    /** Geocoding; null when the address is unknown. Blocking, so off the main thread. */
    public LatLng getLocationFromAddress(String address) {
        HashMap<String, String> point = GoogleGeoCodingApi.handleJSON(GoogleGeoCodingApi.AddrToCoor(address));
        if (point == null || point.get("lat") == null || point.get("lon") == null) {
            return null;
        }
        return new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lon")));
    }
}
