package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

import com.teltario.ia.asusapp.R;

/** Sends the shown booking, as the form now holds it, to the booking page to update it. */
class ModifyClickListener implements View.OnClickListener {
    private final BookingInfoActivity activity;

    ModifyClickListener(BookingInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pendingText = activity.getString(R.string.stroe_modify_booking_txt);
        activity.buildBookingJson();
        activity.presenter.send(activity, activity.new BookingJsBridge(), "update");
    }
}
