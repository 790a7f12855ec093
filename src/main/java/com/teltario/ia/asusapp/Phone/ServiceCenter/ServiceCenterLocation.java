package com.teltario.ia.asusapp.Phone.ServiceCenter;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * One service centre of the service-centre query: its map position and the texts the info panel,
 * the list and the web map show.
 */
public class ServiceCenterLocation {
    public final LatLng position;
    public final String name;
    public final String address;
    public final String phone;
    public final String serviceHours;
    public final String products;

    public ServiceCenterLocation(HashMap<String, String> row) {
        position = new LatLng(Double.parseDouble(row.get("GPS_Lat")), Double.parseDouble(row.get("GPS_Lng")));
        name = row.get("SC_NAME");
        address = row.get("ADDRESS");
        phone = row.get("PHONE");
        serviceHours = row.get("HOURS");
        products = row.get("PRODUCTS");
    }
}
