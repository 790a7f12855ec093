package com.teltario.ia.asusapp.UIComponent;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;

/**
 * Asks a logged-out user to log in; OK opens the login screen.
 */
public class LoginPromptDialog {
    private final AlertDialog dialog;

    public LoginPromptDialog(final FragmentActivity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.phone_setLogin)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        LoginActivity.start(activity);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
