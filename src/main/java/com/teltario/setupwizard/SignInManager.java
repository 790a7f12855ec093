package com.teltario.setupwizard;

import android.accounts.AccountManager;
import android.app.Activity;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;

/**
 * Signs the member in from the setup wizard's account step: with a password, with an open id, or
 * with a Google account picked in the device's account chooser.
 */
public class SignInManager extends LoginPresenter {
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1000;

    public void attach(final AccountLoginHelper.LoginCallback callback) {
        attachView(new LoginView() {
            @Override
            public void onLoginSuccess() {
                callback.onLoginSuccess();
            }

            @Override
            public void onLoginError(String errorType, String errorMessage) {
                callback.onLoginFailed(errorType, errorMessage);
            }

            @Override
            public void openOpenIdSignUpDetail(String openIdType, String openIdUid, String email) {
                callback.showSignUpDetail(openIdType, openIdUid, email);
            }

            @Override
            public void showLoadingView() {
                callback.showLoadingView();
            }

            @Override
            public void dismissLoadingView() {
                callback.dismissLoadingView();
            }
        });
    }

    public void detach() {
        detachView();
    }

    /** The chooser answers the activity with the account name under KEY_ACCOUNT_NAME. */
    public void signInWithGoogle(Activity activity) {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null), GOOGLE_SIGN_IN_REQUEST_CODE);
    }
}
