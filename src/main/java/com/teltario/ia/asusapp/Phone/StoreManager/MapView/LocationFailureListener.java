package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import com.google.android.gms.tasks.OnFailureListener;
import com.teltario.ia.asusapp.util.DialogUtil;

/** No location could be had: the loading ends and a location error is shown. */
class LocationFailureListener implements OnFailureListener {
    private final NearestStoreActivity activity;

    LocationFailureListener(NearestStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissLoadingView();
        activity.mapController.setEnabled(true);
        DialogUtil.showLocationErrorDialog(activity);
    }
}
