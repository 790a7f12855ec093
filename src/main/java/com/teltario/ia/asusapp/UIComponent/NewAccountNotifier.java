package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;

/**
 * Tells the user that the member account was created (after a sign-up that came back to the
 * screen).
 */
public class NewAccountNotifier {
    private final Context context;

    public NewAccountNotifier(Context context) {
        this.context = context;
    }

    public void display() {
        DialogUtil.showMessage(context, R.string.register_success);
    }

    public void notifyRegistered() {
        display();
    }
}
