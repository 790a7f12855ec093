package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

import com.teltario.ia.asusapp.R;

/** Sends the shown booking, as the form now holds it, to the booking page to delete it. */
class DeleteClickListener implements View.OnClickListener {
    private final BookingInfoActivity activity;

    DeleteClickListener(BookingInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pendingText = activity.getString(R.string.stroe_del_booking_txt);
        activity.buildBookingJson();
        activity.presenter.send(activity, activity.new BookingJsBridge(), "delete");
    }
}
