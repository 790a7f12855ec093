package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.teltario.ia.asusapp.util.DialogUtil;

/** The user's last location: the map goes there and the nearest stores are asked for; none is a location error. */
class LocationSuccessListener implements OnSuccessListener<Location> {
    private final NearestStoreActivity activity;

    LocationSuccessListener(NearestStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Location location) {
        activity.dismissLoadingView();
        if (location == null) {
            activity.mapController.setEnabled(true);
            DialogUtil.showLocationErrorDialog(activity);
            return;
        }
        activity.location = location;
        activity.firstLoad = false;
        activity.mapController.moveTo(location.getLatitude(), location.getLongitude());
        activity.stores = new com.google.gson.JsonArray();
        activity.presenter.loadStores(activity.buildRequest(""));
    }
}
