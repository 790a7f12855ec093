package com.teltario.ia.asusapp.Phone.Tutorial;

/**
 * The tutorial screen as its presenter drives it.
 */
public interface TutorialPageView {
    /** Home when logged in, else sign-up. */
    void goAfterLogin();

    /** The device is known to the server: offer to register it (the ownership reply as JSON). */
    void startProductsRegistration(String deviceInfoJsonStr);

    void showLoadingView();

    void dismissLoadingView();
}
