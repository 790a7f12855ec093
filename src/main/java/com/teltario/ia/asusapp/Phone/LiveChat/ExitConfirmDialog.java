/*
 * Builds a three-button alert from two listeners given by the caller: positive runs rate, and
 * negative runs leave. The neutral cancel button gets no listener, so it only closes the dialog.
 * The dialog stays cancelable, so back or a tap outside also closes it without running either
 * listener.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** Asks whether to leave the chat: rate it first, or just leave. */
public class ExitConfirmDialog extends BaseDialog {
    private final DialogInterface.OnClickListener rate;
    private final DialogInterface.OnClickListener leave;

    public ExitConfirmDialog(Activity activity, DialogInterface.OnClickListener rate, DialogInterface.OnClickListener leave) {
        super(activity);
        this.rate = rate;
        this.leave = leave;
    }

    @Override
    protected Dialog create() {
        // Passing null for the neutral listener means a tap on cancel just dismisses the dialog.
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_exit_confirm)
                .setPositiveButton(R.string.lc_rate_and_leave, rate)
                .setNegativeButton(R.string.lc_leave, leave)
                .setNeutralButton(R.string.cancel, null).create();
    }
}
