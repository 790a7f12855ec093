/*
 * Keeps the map from taking taps while the store list covers it, by following the bottom sheet's
 * state.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** While the store list covers the map, the map takes no taps. */
class StoreSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final BaseStoreMapActivity activity;

    StoreSheetCallback(BaseStoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Only the fully expanded state disables the map; collapsed, dragging and settling states
        // all enable it.
        activity.mapController.setEnabled(newState != BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
