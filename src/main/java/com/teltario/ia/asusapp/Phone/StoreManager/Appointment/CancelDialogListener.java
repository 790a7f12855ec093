package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;

/** The booking was sent and no calendar event is wanted: the list reloads and the form closes. */
class CancelDialogListener implements DialogInterface.OnClickListener {
    private final BookingActivity activity;

    CancelDialogListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendBroadcast(new Intent(StoreConstants.ACTION_APPOINTMENT).setPackage(activity.getPackageName()));
        activity.finish();
    }
}
