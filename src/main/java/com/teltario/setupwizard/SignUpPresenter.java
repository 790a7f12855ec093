package com.teltario.setupwizard;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailView;

import java.util.ArrayList;

/**
 * Signs a new member up from the setup wizard's sign-up form, through the member screens' presenter.
 */
public class SignUpPresenter {

    public interface SignUpView extends LoadingView {
        /** The fields the account was made with (login, passwd, openid_type, openid_uid ...). */
        void onRegisterSuccess(JsonObject signupJobj);

        /** resCode is the server's status ("" without an answer), resMsg its description. */
        void onRegisterFailed(String resCode, String resMsg);
    }

    private final SignUpDetailPresenter<SignUpDetailView> presenter = new SignUpDetailPresenter<>();

    public void attachView(final SignUpView view) {
        presenter.attachView(new SignUpDetailView() {
            @Override
            public void onSignUpSuccess(JsonObject signupJobj) {
                view.onRegisterSuccess(signupJobj);
            }

            @Override
            public void onSignUpError(String errorType, String errorMessage) {
                view.onRegisterFailed(errorType, errorMessage);
            }

            // The form fills its own country list.
            @Override
            public void setCountries(ArrayList<String> countries) {
            }

            @Override
            public void setCountry(int index) {
            }

            @Override
            public void showLoadingView() {
                view.showLoadingView();
            }

            @Override
            public void dismissLoadingView() {
                view.dismissLoadingView();
            }
        });
    }

    public void detachView() {
        presenter.detachView();
    }

    public void register(JsonObject fields) {
        presenter.signUp(fields);
    }
}
