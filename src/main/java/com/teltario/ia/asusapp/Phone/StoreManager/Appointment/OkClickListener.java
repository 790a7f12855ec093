package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;

/**
 * OK on the result of a send. A new booking: the list reloads, and the booking is added to the
 * calendar with a reminder (the calendar permissions are asked for first when missing). A changed
 * or deleted one: on success the list reloads and the screen closes; on failure it stays.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    private final BookingActivity booking;
    private final BookingInfoActivity info;
    private final int state;

    OkClickListener(BookingActivity activity) {
        booking = activity;
        info = null;
        state = 0;
    }

    OkClickListener(BookingInfoActivity activity, int state) {
        booking = null;
        info = activity;
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (booking != null) {
            booking.sendBroadcast(new Intent(StoreConstants.ACTION_APPOINTMENT).setPackage(booking.getPackageName()));
            if (booking.lacksCalendarPermission()) {
                ActivityCompat.requestPermissions(booking, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
            } else {
                booking.setCalendarContract();
            }
        } else if (state == 0) {
            info.sendBroadcast(new Intent(StoreConstants.ACTION_APPOINTMENT).setPackage(info.getPackageName()));
            info.finish();
        }
    }
}
