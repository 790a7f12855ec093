/*
 * Shows the app's messages as MessageDialog dialogs, plus one two-button location dialog, a login
 * prompt and toasts. Every plain message ends in showMessage(Context, String). The int overloads
 * first turn a string resource into text, and the many other names only forward to one of a few
 * grouped messages. Tracked variants report their path to AnalyticsTracker before anything is
 * shown. The location dialog, the login prompt and the toasts do not go through MessageDialog.
 */
package com.teltario.ia.asusapp.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.teltario.ia.asusapp.MessageDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

/**
 * The app's message dialogs (one OK button, MessageDialog) and toasts. A trailing path is the
 * analytics path reported when the message shows.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    // ===== a message of the caller =====
    public static void showMessage(Context context, String message) { MessageDialog.show(context, message); }
    /**
     * The resource id is resolved with getString here, so MessageDialog always receives text; an
     * id that is not a string resource throws Resources.NotFoundException.
     */
    public static void showMessage(Context context, int message) { showMessage(context, context.getString(message)); }
    public static void showMessage(Context context, int message, String path) {
        // The path is reported before the dialog is built, so it is counted even if showing the
        // dialog later fails.
        AnalyticsTracker.track(path);
        showMessage(context, message);
    }
    /**
     * Each alias below only forwards to showMessage with its arguments unchanged, so a change to
     * showMessage changes all of them.
     */
    public static void show(Context context, String message) { showMessage(context, message); }
    public static void show(Context context, int message) { showMessage(context, message); }
    public static void show(Context context, int message, String path) { showMessage(context, message, path); }
    public static void showTrackedMessage(Context context, int message, String path) { showMessage(context, message, path); }
    public static void showMessageDialog(Context context, int message) { showMessage(context, message); }
    public static void showMessageDialog(Context context, String message) { showMessage(context, message); }
    public static void showMessageResource(Context context, int message) { showMessage(context, message); }
    public static void showResMessage(Context context, int message) { showMessage(context, message); }
    public static void showMessageText(Context context, String message) { showMessage(context, message); }
    public static void showText(Context context, String message) { showMessage(context, message); }
    public static void showTextMessage(Context context, String message) { showMessage(context, message); }
    public static void showTextDialog(Context context, String message) { showMessage(context, message); }

    // ===== the server failed or answered an error =====
    public static void showError(Context context) { showMessage(context, R.string.server_return_fail); }
    /**
     * All of these names show the same server_return_fail text; a different text for one of them
     * needs its own showMessage call.
     */
    public static void showErrorDialog(Context context) { showError(context); }
    public static void showGeneralError(Context context) { showError(context); }
    public static void showGenericError(Context context) { showError(context); }
    public static void showDefaultError(Context context) { showError(context); }
    public static void showServerError(Context context) { showError(context); }
    public static void showRequestError(Context context) { showError(context); }
    public static void showApiError(Context context) { showError(context); }

    // ===== the server had nothing to give =====
    public static void showNoData(Context context) { showMessage(context, R.string.server_nodata); }
    /**
     * Going by the code, showLoadFailed, showRequestFailed and showAlertDialog show the
     * server_nodata text, not a failure text.
     */
    public static void showNoDataDialog(Context context) { showNoData(context); }
    public static void showLoadFailed(Context context) { showNoData(context); }
    public static void showRequestFailed(Context context) { showNoData(context); }
    public static void showAlertDialog(Context context) { showNoData(context); }

    // ===== no network or no reply =====
    public static void showNoNetworkDialog(Context context) { showMessage(context, R.string.check_connection); }
    /**
     * These three names all show check_connection, whether the network is down or the server did
     * not reply.
     */
    public static void showNetworkError(Context context) { showNoNetworkDialog(context); }
    public static void showNetworkErrorDialog(Context context) { showNoNetworkDialog(context); }
    public static void showNoResponseDialog(Context context) { showNoNetworkDialog(context); }

    /**
     * The following each show one fixed resource text, and showSessionExpired is the same dialog
     * as showSessionError.
     */
    public static void showSessionError(Context context) { showMessage(context, R.string.session_expired); }
    public static void showSessionExpired(Context context) { showSessionError(context); }
    public static void showInvalidRequest(Context context) { showMessage(context, R.string.invalid_request); }
    public static void showLinkUnavailable(Context context) { showMessage(context, R.string.link_unavailable); }
    public static void showDisconnectDialog(Context context) { showMessage(context, R.string.chat_disconnected); }

    /** Location is off: the dialog's button opens the location settings. */
    public static void showLocationSettingsDialog(final Context context) {
        // This uses the platform AlertDialog instead of MessageDialog because it needs two
        // buttons: the positive one starts the system location-settings screen from the given
        // context, and the negative one has no listener, so it only dismisses the dialog.
        new android.app.AlertDialog.Builder(context)
                .setMessage(R.string.location_off)
                .setPositiveButton(R.string.check, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    public static void showLocationErrorDialog(Context context) { showLocationSettingsDialog(context); }

    /** Asks the user to log in first. */
    public static void showLoginDialog(Context context) { new RequestLogin_alert(context).show(); }

    // ===== toasts =====
    public static void showToast(Context context, int message) { Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); }
    /**
     * Unlike showToast, this takes ready text and shows it for the long duration.
     */
    public static void showLongToast(Context context, String message) { Toast.makeText(context, message, Toast.LENGTH_LONG).show(); }
    public static void showTrackedToast(Context context, int message, String path) {
        // As with the tracked dialog, the path is reported first and then a short toast of the
        // resource text is shown.
        AnalyticsTracker.track(path);
        showToast(context, message);
    }
}
