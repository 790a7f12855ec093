/*
 * Serves either booking form, whichever one its constructor bound, and writes the picked date into
 * that form's dayText through the form's formatDate.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/** Puts the picked day into the form, as yyyy-MM-dd. */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private final BookingActivity booking;
    private final BookingInfoActivity info;

    DateSetListener(BookingActivity activity) {
        booking = activity;
        info = null;
    }

    DateSetListener(BookingInfoActivity activity) {
        booking = null;
        info = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Each constructor sets exactly one of the two fields, so a null booking means info is
        // set.
        if (booking != null) {
            // DatePicker months count from 0, so March arrives as 2 and is passed on as 3.
            booking.dayText.setText(booking.formatDate(year, month + 1, day));
        } else {
            info.dayText.setText(info.formatDate(year, month + 1, day));
        }
    }
}
