/*
 * Sign-up screen for accounts coming from an external OpenID provider, built on
 * SignUpDetailActivity with its own layout, views and params. The provider type, uid and email
 * arrive as intent extras and are read before super.onCreate, so they are already set once setup
 * starts. The form has no password or verification code; the next button depends only on the two
 * privacy boxes. The registration params send the email as the login together with the OpenID type
 * and uid.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;

public class OpenIdSignUpDetailActivity extends SignUpDetailActivity {
    /**
     * Request code used by the first start overload; the launcher overload does not use it.
     */
    public static int requestCode = 1001;
    private String openIdType, openIdUid, openIdEmail;

    public static void start(FragmentActivity f, String type, String uid, String email) {
        Intent intent = new Intent(f, OpenIdSignUpDetailActivity.class);
        intent.putExtra("openid_type", type);
        intent.putExtra("openid_uid", uid);
        intent.putExtra("openid_email", email);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        f.startActivityForResult(intent, requestCode);
    }

    /** As start, the result coming back to the caller's launcher. */
    public static void start(FragmentActivity f, ActivityResultLauncher<Intent> launcher, String type, String uid, String email) {
        Intent intent = new Intent(f, OpenIdSignUpDetailActivity.class);
        intent.putExtra("openid_type", type);
        intent.putExtra("openid_uid", uid);
        intent.putExtra("openid_email", email);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launcher.launch(intent);
    }

    @Override
    public void onClick(View view) {
        // Unlike the phone screen, clicks here do not hide the keyboard first.
        switch (view.getId()) {
            case R.id.bir:
                if (birthdayPicker != null) {
                    try {
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        LogTool.logException("OpenIdSignUpDetailActivity", "birthday_listener", ee);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.pReg_p3_next:
                // No password check guards submission; the button's enabled state comes from
                // isFormInvalid.
                AnalyticsTracker.trackClick("MemberCenter_Email_Summit_clicked_button", "MemberCenter/EmailReg/Summit");
                submitRegistration();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no intent, the three OpenID fields stay null and are later sent as null properties.
        if (getIntent() != null) {

            openIdType = getIntent().getStringExtra("openid_type");
            openIdUid = getIntent().getStringExtra("openid_uid");
            openIdEmail = getIntent().getStringExtra("openid_email");

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.openid_signupdetail_activity;
    }

    @Override
    protected boolean isFormInvalid() {
        // Only the two privacy boxes count; birthday and country are not required for the next
        // button.
        return !(privacyPolicy1Check.isChecked() && privacyPolicy2Check.isChecked());
    }

    @Override
    protected JsonObject buildRegisterParams() {
        JsonObject jobj = new JsonObject();
        jobj.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        jobj.addProperty("c_01", (receiveCheck.isChecked()? "1" : "0"));
        // The OpenID email is the login, and no "passwd" property is sent.
        jobj.addProperty("login", openIdEmail);
        jobj.addProperty("birthdate", birthdayView.getText().toString());
        jobj.addProperty("openid_type", openIdType);
        jobj.addProperty("openid_uid", openIdUid);
        return jobj;
    }

    @Override
    protected void initViews() {
        receiveCheck = (CheckBox) findViewById(R.id.receive_check);
        receiveCheck.setChecked(true);
        privacyPolicy1Check = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        TextView openIdEmailView = (TextView) findViewById(R.id.pReg_openid_account);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayView = (TextView) findViewById(R.id.bir);
        countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        // Shows the provider email read from the extras; it is not editable here.
        openIdEmailView.setText(openIdEmail);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    protected void bindListeners() {
        // Only the next button and the privacy boxes are wired here; no text watchers are attached
        // because no text input decides validity.
        nextButton.setOnClickListener(OpenIdSignUpDetailActivity.this);
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
    }
}
