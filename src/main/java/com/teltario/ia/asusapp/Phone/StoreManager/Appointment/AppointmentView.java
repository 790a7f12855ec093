package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import com.google.gson.JsonObject;

/** The booking list: takes the service's answer, null when the call failed. */
public interface AppointmentView {
    void onDataLoaded(JsonObject data);

    void showLoadingView();

    void dismissLoadingView();
}
