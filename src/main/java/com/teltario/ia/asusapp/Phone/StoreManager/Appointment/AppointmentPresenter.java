/*
 * Shows the loading view, sends the request to the "booking/list" endpoint through StoreTask, and
 * on the answer dismisses the loading view and passes the answer on. attachView must come first.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreTask;

/** Fetches the member's bookings from a start date on. */
public class AppointmentPresenter {
    private AppointmentView view;

    public void attachView(AppointmentView view) {
        this.view = view;
    }

    public void requestAppointments(JsonObject request) {
        view.showLoadingView();
        new StoreTask("booking/list", request) {
            @Override
            protected void done(JsonObject answer) {
                view.dismissLoadingView();
                // The answer goes to the view unchanged, null included.
                view.onDataLoaded(answer);
            }
        }.start();
    }
}
