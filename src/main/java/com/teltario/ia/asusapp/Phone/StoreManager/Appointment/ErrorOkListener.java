package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.content.DialogInterface;

/** Closes the send-failed message; the form stays for another try. */
class ErrorOkListener implements DialogInterface.OnClickListener {
    ErrorOkListener(BookingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
