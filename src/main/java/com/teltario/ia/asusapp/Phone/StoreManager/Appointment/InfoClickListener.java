/*
 * Shows a dialog with the booking-info text and an OK button, which has no listener and only
 * closes the dialog.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;

/** The note beside the booking types: what each type means. */
class InfoClickListener implements View.OnClickListener {
    private final BookingActivity activity;

    InfoClickListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only a click on the view with id info_txt opens the dialog; any other view given this
        // listener does nothing.
        if (view.getId() == R.id.info_txt) {
            new AlertDialog.Builder(activity).setMessage(R.string.stroe_booking_info_txt).setPositiveButton(R.string.ok_txt, null).show();
        }
    }
}
