/*
 * signUp sends the form on a new thread and returns either the reply, or an error type and
 * message, to the attached view on the main thread. loadCountries and the policy texts run on the
 * caller's thread. The view type is a parameter so a subclass can bind a narrower
 * SignUpDetailView, and the handler is protected so subclasses can reach it.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Signs a new member up from the form's fields, and gives the form its countries and policy texts.
 */
public class SignUpDetailPresenter<V extends SignUpDetailView> {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void signUp(final JsonObject fields) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-null reply is the only sign of success; it stays null on any exception.
                JsonObject reply = null;
                String type = "";
                String message = "";
                try {
                    // The Gson fields are converted to org.json for the request, and the reply
                    // back to Gson, each through its text form.
                    reply = JsonParser.parseString(ApiClient.send(new SignUpRequest(new JSONObject(fields.toString()))).toString())
                            .getAsJsonObject();
                } catch (ApiException e) {
                    // An API error gives its status code as text and the descr of its body. Any
                    // other exception leaves both as empty strings.
                    type = String.valueOf(e.getStatusCode());
                    message = description(e.getMessage());
                } catch (Exception e) {
                    Log.d("myasus", "<SignUpDetailPresenter><signUp> " + e);
                }
                final JsonObject result = reply;
                final String errorType = type;
                final String errorMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (result != null) {
                            view.onSignUpSuccess(result);
                        } else {
                            view.onSignUpError(errorType, errorMessage);
                        }
                    }
                });
            }
        }).start();
    }

    /** The country names, with the app's country chosen (else the first). */
    public void loadCountries() {
        final ArrayList<String> names = CountryHelper.getCountryNames();
        final int index = indexOfCountry(AppSettings.getCurrentLocale());
        // Runs synchronously, so with no view attached the list is simply not delivered.
        if (view != null) {
            view.setCountries(names);
            view.setCountry(index);
        }
    }

    public String getFirstPolicyText() {
        // The policy URL is formatted into the string resource.
        return AppFlags.getContext().getString(R.string.signup_privacy_policy_agree, AppSettings.getPrivacyPolicyUrl());
    }

    public String getSecondPolicyText() {
        return AppFlags.getContext().getString(R.string.signup_user_term_agree, AppSettings.getUserTermUrl());
    }

    /**
     * Compares Locale.getCountry, for example TW for zh_TW, with each country code. No match, or a
     * locale without a country, gives 0.
     */
    static int indexOfCountry(Locale locale) {
        String code = locale.getCountry();
        for (int i = 0; i < CountryHelper.getCountries().size(); i++) {
            if (CountryHelper.getCountries().get(i).code.equals(code)) {
                return i;
            }
        }
        return 0;
    }

    /** The "descr" of a JSON error reply, else the reply as it is. */
    public static String description(String body) {
        try {
            // {"descr":"Email used"} gives Email used, and JSON without descr gives the body. Text
            // that is not JSON, or null, throws, and the catch returns the body or an empty
            // string.
            return new JSONObject(body).optString("descr", body);
        } catch (Exception e) {
            return body == null ? "" : body;
        }
    }
}
