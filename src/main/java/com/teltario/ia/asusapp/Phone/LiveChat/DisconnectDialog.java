/*
 * Builds a non-cancelable alert whose single button passes the tap to the caller's listener;
 * leaving the screen is the listener's job, not the dialog's.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** The chat was cut off; the button leaves the chat screen. */
public class DisconnectDialog extends BaseDialog {
    private final DialogInterface.OnClickListener ok;

    public DisconnectDialog(Activity activity, DialogInterface.OnClickListener ok) {
        super(activity);
        this.ok = ok;
    }

    @Override
    protected Dialog create() {
        // With cancel turned off, the button is the user's way to close the dialog, so ok runs
        // whenever the user closes it.
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_dis_suddently).setCancelable(false)
                .setPositiveButton(R.string.check, ok).create();
    }
}
