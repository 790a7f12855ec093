package com.teltario.ia.asusapp.Component;

import android.app.Activity;
import android.app.ProgressDialog;

import com.teltario.ia.asusapp.R;

/**
 * The loading view of a screen: a modal spinner over the activity.
 */
public class ActivityComponent {
    private final Activity activity;
    private ProgressDialog dialog;
    private int themeResId;

    public ActivityComponent(Activity activity) {
        this.activity = activity;
    }

    /** The spinner in the screen's own theme (the setup wizard's light or dark one). */
    public ActivityComponent(Activity activity, int themeResId) {
        this(activity);
        this.themeResId = themeResId;
    }

    public void showLoading() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity, themeResId);
            dialog.setMessage(activity.getString(R.string.loading));
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // The same spinner under the names other screens call it by.
    public void show() { showLoading(); }
    public void dismiss() { hideLoading(); }
    public void hide() { hideLoading(); }
    public void dismissLoading() { hideLoading(); }
}
