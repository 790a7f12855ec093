package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/** When the map is ready: hands it to the screen's map controller and locates the user. */
class NearestMapCallback implements OnMapReadyCallback {
    private final NearestStoreActivity activity;

    NearestMapCallback(NearestStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        activity.mapController.setMap(map);
        activity.requestLocation();
    }
}
