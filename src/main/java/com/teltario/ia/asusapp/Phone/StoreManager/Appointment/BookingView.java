package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

/** A booking screen whose page sends the booking: it tells whether the page finished the send. */
public interface BookingView {
    boolean ckeckState();

    /** 0 when the send succeeded, else the failure. */
    void getConnectState(int code);

    void showLoadingView();

    void dismissLoadingView();
}
