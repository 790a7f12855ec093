/*
 * On each broadcast it receives, it rebuilds the request from the activity's current state with
 * buildRequestJson and has the activity's presenter reload the bookings.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** ACTION_APPOINTMENT (a booking was added, changed or deleted): reloads the list. */
class AppointmentReceiver extends BroadcastReceiver {
    private final AppointmentListActivity activity;

    AppointmentReceiver(AppointmentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so the filter used when the receiver is registered decides
        // which broadcasts reach this point.
        activity.presenter.requestAppointments(activity.buildRequestJson());
    }
}
