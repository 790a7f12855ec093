package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The phone sign-up form (with a texted code) as SignUpDetailPresenter2 drives it.
 */
public interface SignUpDetailView2 {
    /** A code was texted: show the wait before the next one. */
    void startCountdown();

    void showVerifyCodeError();

    /** message is the server's status ("" without a reply), plainText its description. */
    void showErrorDialog(String message, String plainText);

    void showMobileRegistered();

    void returnSignUpResult(JsonObject loginJsonObj);

    void setCountryList(ArrayList<String> countryList);

    void setCountry(int index);

    void showNetworkError();

    void showLoadingView();

    void dismissLoadingView();
}
