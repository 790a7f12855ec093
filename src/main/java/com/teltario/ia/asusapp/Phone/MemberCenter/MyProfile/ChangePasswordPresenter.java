/*
 * On a new thread, verifies the old password, sends the new one and stores a fresh ticket in
 * MyGlobalVars.ssoData. It then reports one of three outcomes to the PasswordView on the main
 * thread, unless the view has been detached. The result variable records how far the steps got, so
 * the step that threw decides the outcome.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.model.ChangePasswordRequest;
import com.teltario.api.model.GetTicketRequest;
import com.teltario.api.model.VerifyPasswordRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

/**
 * Changes the member's password: checks the old one, sets the new one, then takes a new ticket.
 */
public class ChangePasswordPresenter {
    /**
     * Outcome codes: DONE once the new password is accepted, OLD_WRONG when verification was
     * refused, FAILED for anything else.
     */
    private static final int DONE = 0, OLD_WRONG = 1, FAILED = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PasswordView view;

    public void bindView(PasswordView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void changePassword(final String oldPassword, final String newPassword) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Advanced only after each call returns. A throw from verification leaves
                // OLD_WRONG and a throw from the change leaves FAILED. A throw from the ticket
                // fetch leaves DONE, so the change is still reported as made.
                int result = OLD_WRONG;
                try {
                    ApiClient.send(new VerifyPasswordRequest(oldPassword));
                    result = FAILED;
                    ApiClient.send(new ChangePasswordRequest(newPassword));
                    result = DONE;
                    MyGlobalVars.ssoData.put("Ticket", ApiClient.fetchString(new GetTicketRequest()));
                } catch (Exception e) {
                    Log.d("myasus", "<ChangePasswordPresenter><changePassword> " + e);
                    // Only the server's refusal (400) of the old password means it is wrong.
                    if (result == OLD_WRONG && !(e instanceof ApiException && ((ApiException) e).getStatusCode() == 400)) {
                        result = FAILED;
                    }
                }
                // Copied to a final local so the posted Runnable can read it on the main thread.
                final int outcome = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the outcome when the screen detached during the requests; the
                        // loading view is then not dismissed either.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (outcome == DONE) {
                            view.onPasswordChanged();
                        } else if (outcome == OLD_WRONG) {
                            view.onPasswordError();
                        } else {
                            view.onPasswordFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
