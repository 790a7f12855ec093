/*
 * Shows a forced-disconnect message as a non-cancelable alert over a translucent activity, and
 * finishes that activity when the alert goes away. onCreate suppresses the enter animation, makes
 * the system bars translucent, then builds the alert. Dismissing the alert runs closeDialog, which
 * finishes the activity with no exit animation.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ForceDisconnectDialog extends Activity {
    private final String tag = "ForceDisconnectDialog";
    private Activity activity;

    private void showForcedDisconnectDialog() {
        LogTool.log(tag, "createFourMinAlter", LogTool.InAndOut.In);
        // The positive button has no listener, so tapping it only dismisses the alert, which then
        // fires the dismiss listener below.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.forced_dis).setPositiveButton(R.string.check, null).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeDialog();
            }
        });
        // Back presses and outside taps cannot close the alert, so the button is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
        LogTool.log(tag, "createFourMinAlter", LogTool.InAndOut.Out);
    }

    private void closeDialog() {
        activity.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so closeDialog can finish this activity from inside the listener.
        activity = this;
        overridePendingTransition(0, 0);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        showForcedDisconnectDialog();
    }
}
