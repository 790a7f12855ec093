/*
 * Builds the terms alert with an agree button and a cancel button. Agreeing sets the
 * agreement_accepted flag in AppFlags and then passes the same dialog and button to okListener.
 * Cancel only closes the dialog.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

import core.base.app.AppFlags;

/** The live-chat terms: agreeing is remembered, then the listener goes on to the chat. */
public class AgreementDialog extends BaseDialog {
    private final DialogInterface.OnClickListener okListener;

    public AgreementDialog(Activity activity, DialogInterface.OnClickListener okListener) {
        super(activity);
        this.okListener = okListener;
    }

    @Override
    protected Dialog create() {
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_agreement)
                .setPositiveButton(R.string.lc_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before okListener runs, so whatever that listener starts
                        // already sees the terms as accepted.
                        AppFlags.setFlag("agreement_accepted", true);
                        okListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
