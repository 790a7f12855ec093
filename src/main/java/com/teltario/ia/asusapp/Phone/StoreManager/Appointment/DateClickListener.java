package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

/** Opens the date picker of the booking form. */
class DateClickListener implements View.OnClickListener {
    private final BookingActivity activity;

    DateClickListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDatePicker();
    }
}
