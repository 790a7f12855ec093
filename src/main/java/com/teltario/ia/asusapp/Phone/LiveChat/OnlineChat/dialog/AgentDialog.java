/*
 * Builds the alert shown on leaving a running chat, with three buttons. The positive button passes
 * the click to endListener and the neutral button passes it to keepListener.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** Back in a running chat: end it (and rate it), or leave it running in the background. */
public class AgentDialog extends BaseDialog {
    private final DialogInterface.OnClickListener endListener;
    private final DialogInterface.OnClickListener keepListener;

    public AgentDialog(Activity activity, DialogInterface.OnClickListener endListener, DialogInterface.OnClickListener keepListener) {
        super(activity);
        this.endListener = endListener;
        this.keepListener = keepListener;
    }

    @Override
    protected Dialog create() {
        // Cancel has no listener, so it only closes the dialog and leaves the chat as it was.
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_exit_confirm)
                .setPositiveButton(R.string.lc_end_chat, endListener)
                .setNeutralButton(R.string.keep_connection_alive, keepListener)
                .setNegativeButton(R.string.cancel, null).create();
    }
}
