package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

/** Opens the date picker of the booking form. */
class DayClickListener implements View.OnClickListener {
    private final BookingInfoActivity activity;

    DayClickListener(BookingInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDatePicker();
    }
}
