/*
 * Finishes the booking activity on a click, with nothing sent and no broadcast, so the booking
 * list is not reloaded.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

/** Leaves the new booking unsent. */
class CancelClickListener implements View.OnClickListener {
    private final BookingActivity activity;

    CancelClickListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
