package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the chat screens' dialogs: the subclass builds its dialog once, on the first show.
 */
public abstract class BaseDialog {
    protected final Activity activity;
    private Dialog dialog;

    protected BaseDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract Dialog create();

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
