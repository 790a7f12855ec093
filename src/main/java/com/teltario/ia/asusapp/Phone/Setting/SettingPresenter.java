/*
 * Drives a SettingView for the member-messages switch, the notifications switch and logout.
 * loadSettings reads the current state directly. Each change runs its blocking call on a new
 * thread through runInBackground, which shows the loading view first and posts the outcome back to
 * the main thread through handler. setView must come before any other call, because each method
 * uses view without a check; once detachView has run, outcomes that arrive later are dropped.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LogoutRequest;
import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;

import core.base.app.AppFlags;
import core.base.app.api.member.LoginState;

/**
 * The settings: the notification switches (this device on the message server) and logout.
 */
public class SettingPresenter {
    /**
     * Bound to the main looper, so the view calls and done run on the UI thread whatever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SettingView view;

    public void setView(SettingView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    private PushNotificationManager push() {
        return PushNotificationManager.getInstance(AppFlags.getContext());
    }

    public void loadSettings() {
        // When logged out, the member switch is disabled instead of being given a state.
        if (LoginState.isLoggedIn()) {
            view.setMemberNotification(push().isMemberEnabled());
        } else {
            view.disableMemberSwitch();
        }
        // When the system blocks the app's notifications, the switch is shown off and disabled,
        // whatever the push manager holds.
        if (NotificationManagerCompat.from(AppFlags.getContext()).areNotificationsEnabled()) {
            view.setNotificationSwitch(push().isEnabled());
        } else {
            view.setNotificationChecked(false);
            view.disableNotification();
        }
    }

    public void setMemberNotification(final boolean enabled) {
        // Disabled while the request runs, so another tap cannot start a second request before
        // done reports.
        view.disableMemberSwitch();
        runInBackground(new Task() {
            @Override
            public boolean run() {
                return push().setMemberEnabled(enabled);
            }

            @Override
            public void done(boolean ok) {
                if (ok) {
                    view.setMemberNotification(enabled);
                } else {
                    // On failure the view gets the opposite of the requested state, which is the
                    // state before the tap: a failed switch-on calls
                    // onMemberNotificationSet(false).
                    view.onMemberNotificationSet(!enabled);
                }
            }
        });
    }

    public void setNotification(final boolean enabled) {
        // Disabled while the request runs; a failure passes the state from before the tap to
        // onNotificationSet.
        view.setNotificationEnabled(false);
        runInBackground(new Task() {
            @Override
            public boolean run() {
                return push().setEnabled(enabled);
            }

            @Override
            public void done(boolean ok) {
                if (ok) {
                    view.setNotificationSwitch(enabled);
                } else {
                    view.onNotificationSet(!enabled);
                }
            }
        });
    }

    public void logout() {
        runInBackground(new Task() {
            @Override
            public boolean run() {
                // Any exception from the logout request counts as a failure and is only logged;
                // nothing retries it.
                try {
                    ApiClient.send(new LogoutRequest());
                    return true;
                } catch (Exception e) {
                    Log.d("myasus", "<SettingPresenter><logout> " + e);
                    return false;
                }
            }

            @Override
            public void done(boolean ok) {
                if (ok) {
                    view.onLogoutSuccess();
                } else {
                    view.showMessage();
                }
            }
        });
    }

    /**
     * run executes on the worker thread and must not touch the view; done executes on the main
     * thread after the loading view is dismissed.
     */
    private interface Task {
        boolean run();

        void done(boolean ok);
    }

    private void runInBackground(final Task task) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking call holds only the worker thread, never the UI thread.
                final boolean ok = task.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been detached while the call ran; in that case neither
                        // dismissLoadingView nor done runs, and the outcome is lost.
                        if (view != null) {
                            view.dismissLoadingView();
                            task.done(ok);
                        }
                    }
                });
            }
        }).start();
    }
}
