/*
 * Hides the soft keyboard when a field of the booking form loses focus.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.Appointment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the keyboard when a field of the booking form loses focus. */
class FocusChangeListener implements View.OnFocusChangeListener {
    private final BookingActivity activity;

    FocusChangeListener(BookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus does nothing; hiding uses the window token of the view that lost focus,
        // with flags 0.
        if (!hasFocus) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
