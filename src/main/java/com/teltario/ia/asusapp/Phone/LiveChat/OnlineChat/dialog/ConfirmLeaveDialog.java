/*
 * Builds the alert that says the chat was disconnected. Its one button passes the click to
 * leaveListener.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** The chat has ended while the room was away: the only way on is out. */
public class ConfirmLeaveDialog extends BaseDialog {
    private final DialogInterface.OnClickListener leaveListener;

    public ConfirmLeaveDialog(Activity activity, DialogInterface.OnClickListener leaveListener) {
        super(activity);
        this.leaveListener = leaveListener;
    }

    @Override
    protected Dialog create() {
        // setCancelable(false) keeps the back key and outside touches from closing the alert, so
        // the leave button is the only way to dismiss it.
        return new AlertDialog.Builder(activity).setMessage(R.string.chat_disconnected).setCancelable(false)
                .setPositiveButton(R.string.lc_leave, leaveListener).create();
    }
}
