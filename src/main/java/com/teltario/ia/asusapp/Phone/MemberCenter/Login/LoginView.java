package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

/**
 * A login screen as LoginPresenter drives it.
 */
public interface LoginView {
    void onLoginSuccess();

    /** errorType is the server's status ("" without a reply); errorMessage its error text. */
    void onLoginError(String errorType, String errorMessage);

    /** The open id has no account yet: sign it up with these details. */
    void openOpenIdSignUpDetail(String openIdType, String openIdUid, String email);

    void showLoadingView();

    void dismissLoadingView();
}
