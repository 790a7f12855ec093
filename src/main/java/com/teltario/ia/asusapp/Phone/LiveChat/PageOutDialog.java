/*
 * Hosts one alert that cannot be cancelled by back or outside taps, inside an otherwise empty
 * activity with translucent system bars, asking whether the live chat should be extended. onCreate
 * shows the alert, arms a 60-second handler timer that dismisses it, and then reports to
 * LiveChatManager that the prompt is showing. Any dismissal, by either button or by the timer,
 * goes through the same listener, which finishes the activity and clears the timer.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class PageOutDialog extends Activity {
    private final String TAG = "PageOutDialog";
    /**
     * Set to this instance at the start of onCreate, before the alert can be dismissed and call
     * finishActivity.
     */
    private Activity activity;
    private Handler handler = new Handler();
    private AlertDialog alertDialog;

    private void createFourMinAlert() {
        LogTool.trace(TAG, "createFourMinAlter", InAndOut.In);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_lc_expand_service);
        // The extend button asks the manager to extend the service and then restarts the page-out
        // timer. Either button also dismisses the alert, which ends this activity.
        builder.setNegativeButton(R.string.alert_lc_expand_5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogTool.trace(TAG, "alertFourMin click", InAndOut.In);
                LiveChatManager.getInstance().expandService();
                LiveChatManager.getInstance().resetPageOutTimer();
                LogTool.trace(TAG, "alertFourMin click", InAndOut.In);
            }
        });
        builder.setPositiveButton(R.string.check, null);
        AlertDialog alert = builder.create();
        // Kept in a field so the delayed runnable can dismiss the same alert.
        alertDialog = alert;
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
                // Drops the pending 60-second dismissal, so it does not run after a button already
                // closed the alert.
                handler.removeCallbacksAndMessages(null);
            }
        });
        alert.setCancelable(false);
        alert.show();

        LogTool.trace(TAG, "createFourMinAlter", InAndOut.Out);
    }

    private void finishActivity(){
        activity.finish();
        // Zero for both animations removes the exit transition, matching the one removed on entry
        // in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        overridePendingTransition(0, 0);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        createFourMinAlert();

        // After 60000 ms (60 seconds) without a choice, the alert is dismissed. Its dismiss
        // listener then finishes the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        },60000);

        LiveChatManager.getInstance().onPageOutDialogShown();
    }
}
