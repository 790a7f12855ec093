/*
 * Writes the picked time into the hourText of whichever form its constructor bound, through that
 * form's formatTime.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/** Puts the picked time into the form, as HH:mm. */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final BookingActivity booking;
    private final BookingInfoActivity info;

    TimeSetListener(BookingActivity activity) {
        booking = activity;
        info = null;
    }

    TimeSetListener(BookingInfoActivity activity) {
        booking = null;
        info = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // TimePicker reports the hour as 0 to 23 even when it shows a 12-hour clock, so 2:30 PM
        // reaches formatTime as 14 and 30.
        if (booking != null) {
            booking.hourText.setText(booking.formatTime(hour, minute));
        } else {
            info.hourText.setText(info.formatTime(hour, minute));
        }
    }
}
