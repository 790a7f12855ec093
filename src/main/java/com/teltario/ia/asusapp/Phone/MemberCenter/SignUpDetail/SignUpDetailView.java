package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * An email or open-id sign-up form as SignUpDetailPresenter drives it.
 */
public interface SignUpDetailView {
    /** The account was made; the fields it was made with (login, passwd ...). */
    void onSignUpSuccess(JsonObject signupJobj);

    /** errorType is the server's status ("" without a reply), errorMessage its description. */
    void onSignUpError(String errorType, String errorMessage);

    void setCountries(ArrayList<String> countries);

    void setCountry(int index);

    void showLoadingView();

    void dismissLoadingView();
}
