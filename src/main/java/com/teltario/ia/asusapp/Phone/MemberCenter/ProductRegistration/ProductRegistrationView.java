package com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration;

/**
 * A product registration screen as ProductRegistrationPresenter drives it.
 */
public interface ProductRegistrationView {
    /** The server's StatusCode (3 already registered, 6 unknown serial; 0 without a reply). */
    void showRegisterError(int statusCode);

    void showRegisterSuccess();

    void showLoadingView();

    void dismissLoadingView();
}
