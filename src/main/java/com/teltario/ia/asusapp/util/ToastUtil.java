/*
 * Shows short toasts from a string resource or from text. The no-data and no-response helpers use
 * the same resources as DialogUtil's dialogs, only as toasts.
 */
package com.teltario.ia.asusapp.util;

import android.content.Context;
import android.widget.Toast;

import com.teltario.ia.asusapp.R;

/**
 * Short toasts of the app.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoDataToast(Context context) {
        showToast(context, R.string.server_nodata);
    }

    public static void showNoResponseToast(Context context) {
        showToast(context, R.string.check_connection);
    }
}
