package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;

import core.base.app.AppFlags;

import java.lang.ref.WeakReference;

/**
 * The app's loading spinner: a ProgressDialog saying "Loading". Screens either make their own, or
 * use the shared one through the static calls, which show it over the activity in front
 * (BaseActivity reports each activity it resumes).
 */
public class LoadingProgressDialog extends ProgressDialog {
    private static WeakReference<Activity> front = new WeakReference<Activity>(null);
    private static WeakReference<LoadingProgressDialog> shared = new WeakReference<LoadingProgressDialog>(null);
    private static LoadingProgressDialog instance;

    public LoadingProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /** Called as each activity comes to the front. */
    public static void setFrontActivity(Activity activity) {
        front = new WeakReference<Activity>(activity);
    }

    public static void showLoading() {
        Activity activity = front.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingProgressDialog dialog = shared.get();
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dismissLoading();
            dialog = new LoadingProgressDialog(activity);
            dialog.setCancelable(false);
            shared = new WeakReference<LoadingProgressDialog>(dialog);
        }
        dialog.show();
    }

    public static void dismissLoading() {
        LoadingProgressDialog dialog = shared.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void hideLoading() {
        dismissLoading();
    }

    /** The shared spinner, for the calls that name the activity to show it over. */
    public static LoadingProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadingProgressDialog(AppFlags.getContext());
        }
        return instance;
    }

    public void show(Activity activity) {
        setFrontActivity(activity);
        showLoading();
    }

    public void hide(Activity activity) {
        dismissLoading();
    }

    public void dismiss(Activity activity) {
        dismissLoading();
    }

    /** Takes the spinner away and shows the message instead. */
    public void showError(Activity activity, int message) {
        dismissLoading();
        DialogUtil.showMessage(activity, message);
    }

    public void showMessage(Activity activity, int message) {
        showError(activity, message);
    }
}
