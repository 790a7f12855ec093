/*
 * Blocks live chat until the customer is a member. Log in opens the login screen, and Leave runs
 * the listener the caller gave, which decides how the chat is left. Either button closes the
 * dialog, and since it is not cancelable there is no third way out.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;

/** Chat needs a member: log in (the screen hears the login's result), or leave. */
public class LoginPromptDialog extends BaseDialog {
    private final DialogInterface.OnClickListener leaveListener;

    public LoginPromptDialog(Activity activity, DialogInterface.OnClickListener leaveListener) {
        super(activity);
        this.leaveListener = leaveListener;
    }

    @Override
    protected Dialog create() {
        return new AlertDialog.Builder(activity).setMessage(R.string.lc_login_required).setCancelable(false)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast requires the dialog to be built with a FragmentActivity; any
                        // other Activity throws ClassCastException here.
                        LoginActivity.start((FragmentActivity) activity);
                    }
                })
                .setNegativeButton(R.string.lc_leave, leaveListener).create();
    }
}
