/*
 * Sign-up form for an account linked to an OpenID login. It reuses the AmSignUpDetailActivity flow
 * but overrides its hooks: the form check, the JSON body, view binding, listeners and clicks. The
 * OpenID type, user id and email arrive as intent extras in onCreate. The email is shown read-only
 * and used as the login, so the user only chooses a country and birthday, ticks the policy boxes
 * and optionally the news box. The request carries openid_type and openid_uid instead of a
 * password.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.country.CountryHelper;
import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;

import java.util.Locale;

public class AmOpenIdSignUpDetailActivity extends AmSignUpDetailActivity implements View.OnClickListener {
    private String openIdType, openIdUid, openIdEmail;
    /**
     * Request code passed to startActivityForResult by start; callers can compare it to tell this
     * form's result apart.
     */
    public static int requestCode = 2201;

    public static void start(Activity activity, String type, String uid, String email){
        Intent intent = new Intent(activity, AmOpenIdSignUpDetailActivity.class);
        intent.putExtra("openid_type", type);
        intent.putExtra("openid_uid", uid);
        intent.putExtra("openid_email", email);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected boolean isFormIncomplete() {
        // Only the two policy boxes and the birthday are required, because the login comes from
        // the OpenID email and no password or phone is asked for.
        return !privacyCheck1.isChecked() || !privacyCheck2.isChecked() || birthdayView.getText().toString().isEmpty();
    }

    @Override
    protected JsonObject buildSignUpJson() {
        JsonObject jsonObject = new JsonObject();
        // Fields shared with the mobile form use the same keys, with c_01 as "1" or "0" for the
        // news opt-in.
        jsonObject.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        String isAllowNews = receiveCheck.isChecked() ? "1" : "0";
        jsonObject.addProperty("c_01", isAllowNews);
        // The OpenID email from the intent is the login; if the extra was missing it is null here.
        jsonObject.addProperty("login", openIdEmail);
        jsonObject.addProperty("birthdate", birthdayView.getText().toString());
        jsonObject.addProperty("openid_type", openIdType);
        jsonObject.addProperty("openid_uid", openIdUid);
        return jsonObject;
    }

    @Override
    protected void bindViews() {
        receiveCheck = (CheckBox) findViewById(R.id.receive_check);
        receiveCheck.setChecked(true);

        privacyCheck1 = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyCheck2 = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        TextView emailView = (TextView) findViewById(R.id.pReg_openid_account);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayView = (TextView) findViewById(R.id.bir);
        countryAdapter = new CountryAdapter(this);
        countrySpinner.setAdapter(countryAdapter);

        emailView.setText(openIdEmail);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        // Only the policy boxes get a change listener, which re-checks isFormIncomplete for the
        // Next button.
        privacyCheck1.setOnCheckedChangeListener(checkedListener);
        privacyCheck2.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pReg_p3_next:
                // An analytics event is sent on every Next tap before submitSignUp runs, including
                // taps that the submit then rejects.
                AnalyticsTracker.trackEvent("MemberCenter_Email_Summit_clicked_button", "MemberCenter/EmailReg/Summit");
                submitSignUp();
                break;
            case R.id.bir:
                if (birthdayPicker != null) {
                    try {
                        // If setDate throws on the current birthday text, the error is logged and
                        // the picker is still shown.
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.error("AmOpenIdSignUpDetailActivity", "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the OpenID fields already hold their values
        // during any setup the superclass runs while creating the activity.
        if(getIntent() != null){
            openIdType = getIntent().getStringExtra("openid_type");
            openIdUid = getIntent().getStringExtra("openid_uid");
            openIdEmail = getIntent().getStringExtra("openid_email");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Locale getLocale() {
        return AppSettings.getLocale();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.am_openid_signupdetail_activity;
    }
}
