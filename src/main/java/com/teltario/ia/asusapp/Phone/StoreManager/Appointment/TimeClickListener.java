/*
 * Opens the time picker of whichever booking form its constructor bound.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

/** Opens the time picker of the booking form. */
class TimeClickListener implements View.OnClickListener {
    private final BookingActivity booking;
    private final BookingInfoActivity info;

    TimeClickListener(BookingActivity activity) {
        booking = activity;
        info = null;
    }

    TimeClickListener(BookingInfoActivity activity) {
        booking = null;
        info = activity;
    }

    @Override
    public void onClick(View view) {
        // Each constructor sets exactly one field, so a null booking means the BookingInfoActivity
        // picker opens.
        if (booking != null) {
            booking.showTimePicker();
        } else {
            info.showTimePicker();
        }
    }
}
