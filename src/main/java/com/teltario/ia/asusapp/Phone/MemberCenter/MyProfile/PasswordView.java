package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

/**
 * The change-password screen as ChangePasswordPresenter drives it.
 */
public interface PasswordView {
    void showLoadingView();

    void dismissLoadingView();

    void onPasswordChanged();

    /** The old password is not right. */
    void onPasswordError();

    void onPasswordFailed();
}
