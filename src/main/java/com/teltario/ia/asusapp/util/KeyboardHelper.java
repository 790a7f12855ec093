/*
 * Hides or shows the soft keyboard for an Activity's currently focused view through
 * InputMethodManager. Both directions do nothing when no view has focus. Every alias, the
 * pause-named ones and track included, only hides.
 */
package com.teltario.ia.asusapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen (on pause, on a click) and shows it for its focused view.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // Hiding needs only the focused view's window token; flags 0 means no special hide
            // conditions.
            input(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            input(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Each of these names just calls hideKeyboard.
     */
    public static void hide(Activity activity) { hideKeyboard(activity); }
    public static void hideSoftInput(Activity activity) { hideKeyboard(activity); }
    public static void dismissKeyboard(Activity activity) { hideKeyboard(activity); }
    public static void onActivityPause(Activity activity) { hideKeyboard(activity); }
    public static void onActivityPaused(Activity activity) { hideKeyboard(activity); }
    public static void onPaused(Activity activity) { hideKeyboard(activity); }
    public static void notifyPaused(Activity activity) { hideKeyboard(activity); }
    public static void track(Activity activity) { hideKeyboard(activity); }

    private static InputMethodManager input(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
