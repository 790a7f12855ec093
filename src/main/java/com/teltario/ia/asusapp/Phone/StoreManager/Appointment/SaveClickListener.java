/*
 * On a click, checks the form with isFormFilled. If the form is not filled, it shows a fill-in
 * message and stops. Otherwise it logs an analytics event and has the presenter send the form with
 * action "add" through a new JavascriptBridge.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/** Sends a new booking through the booking page once name, phone and note are filled in. */
class SaveClickListener implements View.OnClickListener {
    private final BookingActivity activity;

    SaveClickListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isFormFilled()) {
            new AlertDialog.Builder(activity).setMessage(R.string.stroe_booking_fill_txt).setPositiveButton(R.string.ok_txt, null).show();
            // Returning before the tracking call means the event counts only sends that go ahead.
            return;
        }
        AnalyticsTracker.trackEvent("Dealersales_AddBK_Save_clicked_button", "ServiceTab/Dealersales/AddBooking/Save");
        // Each accepted tap creates and registers a new bridge object with the page.
        activity.presenter.send(activity, activity.new JavascriptBridge(), "add");
    }
}
