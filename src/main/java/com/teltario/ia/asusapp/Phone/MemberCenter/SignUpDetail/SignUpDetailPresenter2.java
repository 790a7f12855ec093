/*
 * Runs the phone sign-up screen's work for a SignUpDetailView2, and attachView must come first,
 * since requestVerifyCode and signUp call the view straight away to show loading. Each request
 * does its network call on a new thread and posts the outcome to the main looper, where a view
 * detached in the meantime is skipped. A sent code starts a sixty-second wait held in a static
 * field, which getVerifyCodeButtonText reads to label the button. signUp merges the form fields
 * with the code and turns an ApiException's description into one of the view's error calls.
 * loadCountries and the two policy texts fill in the rest of the form.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.member.SignUpRequest;
import com.teltario.api.member.VerifyCodeRequest;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;

import org.json.JSONObject;

/**
 * Signs a member up with a phone number: texts a code (one a minute at most), then signs up
 * with it.
 */
public class SignUpDetailPresenter2 {
    /**
     * Sixty seconds, counted in SystemClock.elapsedRealtime milliseconds.
     */
    private static final long CODE_WAIT_MS = 60000;
    /** When the next code may be asked for; kept across screens, as the wait is the phone's. */
    private static long nextCodeAt;
    /**
     * Every worker result is posted here, so view calls and the nextCodeAt write happen on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SignUpDetailView2 view;

    public void attachView(SignUpDetailView2 view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /** "Timeout" when a code may be asked for, else the seconds left, e.g. "42s". */
    public String getVerifyCodeButtonText() {
        // elapsedRealtime does not move when the wall clock is changed. Before any code has been
        // sent, nextCodeAt is 0, so left is negative.
        long left = nextCodeAt - SystemClock.elapsedRealtime();
        // Rounds up to whole seconds: with 41001 ms left, (41001 + 999) / 1000 = 42, giving "42s".
        // At 0 or below it gives "Timeout".
        return left <= 0 ? "Timeout" : ((left + 999) / 1000) + "s";
    }

    public void requestVerifyCode(final String phone) {
        // The view must be attached here: with a null view this throws before any thread starts.
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    // Any exception from the send counts as "not sent", and the wait is not
                    // started.
                    ApiClient.send(new VerifyCodeRequest(phone));
                    sent = true;
                } catch (Exception e) {
                    Log.d("myasus", "<SignUpDetailPresenter2><requestVerifyCode> " + e);
                    sent = false;
                }
                final boolean ok = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // Set before the view check, so the wait still counts after the screen
                            // has gone and a new screen sees it.
                            nextCodeAt = SystemClock.elapsedRealtime() + CODE_WAIT_MS;
                        }
                        // A view detached while the request ran gets no result, and its loading
                        // view is left as it was.
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (ok) {
                            view.startCountdown();
                        } else {
                            view.showNetworkError();
                        }
                    }
                });
            }
        }).start();
    }

    public void signUp(final JsonObject fields, final String code) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject reply = null;
                String status = "";
                String text = "";
                try {
                    // The Gson fields are copied into an org.json object through their text, so
                    // adding "code" leaves the caller's JsonObject unchanged.
                    JSONObject form = new JSONObject(fields.toString());
                    form.put("code", code);
                    // The reply is turned back into a Gson object through its text. A reply that
                    // is not a JSON object makes getAsJsonObject throw, which lands in the generic
                    // catch and leaves result null.
                    reply = JsonParser.parseString(ApiClient.send(new SignUpRequest(form)).toString()).getAsJsonObject();
                } catch (ApiException e) {
                    // A server error keeps its status code and description, and the reply stays
                    // null.
                    status = String.valueOf(e.getStatusCode());
                    text = SignUpDetailPresenter.description(e.getMessage());
                } catch (Exception e) {
                    // Any other failure leaves status and text as "", so the view ends up in
                    // showErrorDialog("", "").
                    Log.d("myasus", "<SignUpDetailPresenter2><signUp> " + e);
                }
                final JsonObject result = reply;
                final String message = status;
                final String plainText = text;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // Checked in order: a reply means success, then the two known
                        // descriptions, and anything else goes to the generic dialog.
                        if (result != null) {
                            view.returnSignUpResult(result);
                        } else if (plainText.equals("verify code error")) {
                            view.showVerifyCodeError();
                        } else if (plainText.equals("mobile already registered")) {
                            view.showMobileRegistered();
                        } else {
                            view.showErrorDialog(message, plainText);
                        }
                    }
                });
            }
        }).start();
    }

    public void loadCountries() {
        if (view != null) {
            // Runs on the caller's thread, not a worker thread. Nothing happens if no view is
            // attached.
            view.setCountryList(CountryHelper.getCountryNames());
            // Selects the entry that SignUpDetailPresenter.indexOfCountry gives for the current
            // locale.
            view.setCountry(SignUpDetailPresenter.indexOfCountry(AppSettings.getCurrentLocale()));
        }
    }

    public String getPrivacyPolicy1Text() {
        // Formats the string resource with the privacy-policy URL from AppSettings.
        // getPrivacyPolicy2Text does the same with the user-terms URL.
        return AppFlags.getContext().getString(R.string.signup_privacy_policy_agree, AppSettings.getPrivacyPolicyUrl());
    }

    public String getPrivacyPolicy2Text() {
        return AppFlags.getContext().getString(R.string.signup_user_term_agree, AppSettings.getUserTermUrl());
    }
}
