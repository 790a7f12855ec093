/*
 * Variant of the tutorial sign-up form for accounts created through an open ID login, so no
 * password is collected. The caller passes the open ID type, uid and email, and the email is shown
 * and used as the login. It overrides the layout, view binding, listener binding, completeness
 * check and payload of TutorialSignUpDetailActivity. submitSignUp, the birthday picker and the
 * shared fields come from that superclass. The result returns to the caller under OPEN_ID_REQUEST.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.SignUp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.country.CountryHelper;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;

public class TutorialOpenIdSignUpDetailActivity extends TutorialSignUpDetailActivity implements View.OnClickListener
{
    /**
     * Request code the caller uses to recognise this screen's result.
     */
    public static int OPEN_ID_REQUEST = 201;
    private String openIdType;
    private String openIdUid;
    private String openIdEmail;

    public static void start(Activity activity, String openIdType, String openIdUid, String openIdEmail){
        Intent intent = new Intent(activity, TutorialOpenIdSignUpDetailActivity.class);
        intent.putExtra("openid_type", openIdType);
        intent.putExtra("openid_uid", openIdUid);
        intent.putExtra("openid_email", openIdEmail);
        activity.startActivityForResult(intent, OPEN_ID_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The extras are read before super.onCreate, so anything the superclass does during
        // creation already sees them; bindViews, for one, shows openIdEmail.
        if(getIntent() != null) {
            openIdType = getIntent().getStringExtra("openid_type");
            openIdUid = getIntent().getStringExtra("openid_uid");
            openIdEmail = getIntent().getStringExtra("openid_email");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected JsonObject buildSignUpJson() {
        JsonObject signUpJsonObj = new JsonObject();
        signUpJsonObj.addProperty("country", CountryHelper.getCountryCode(countrySpinner.getSelectedItem().toString()));
        signUpJsonObj.addProperty("c_01", receiveCheck.isChecked() ? "1" : "0");
        // The open ID email serves as the login, and no "passwd" is sent. The open ID type and uid
        // are added so the account is tied to that identity.
        signUpJsonObj.addProperty("login", openIdEmail);
        signUpJsonObj.addProperty("birthdate", birthdayView.getText().toString());
        signUpJsonObj.addProperty("openid_type", openIdType);
        signUpJsonObj.addProperty("openid_uid", openIdUid);
        return signUpJsonObj;
    }

    @Override
    protected boolean isFormIncomplete() { // 檢驗是否已經填好資料
        // Only the two policy boxes gate the next button, because the account comes from the open
        // ID login rather than from fields typed here.
        return !privacyPolicy1Check.isChecked() || !privacyPolicy2Check.isChecked();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.openid_signupdetail_activity;
    }

    @Override
    protected void bindViews() {
        receiveCheck = (CheckBox) findViewById(R.id.receive_check);
        receiveCheck.setChecked(true);
        privacyPolicy1Check = (CheckBox) findViewById(R.id.privacy_policy_1);
        privacyPolicy2Check = (CheckBox) findViewById(R.id.privacy_policy_2);
        nextButton = (Button) findViewById(R.id.pReg_p3_next);
        TextView openIdAccountView = (TextView) findViewById(R.id.pReg_openid_account);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthdayView = (TextView) findViewById(R.id.bir);

        countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // Shows the email taken from the intent, which becomes the login in buildSignUpJson.
        openIdAccountView.setText(openIdEmail);
        countrySpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    protected void bindListeners() {
        // Only the next button and the policy boxes are wired here. The R.id.bir case in onClick
        // runs only if the birthday view is given this listener elsewhere.
        nextButton.setOnClickListener(this);
        privacyPolicy1Check.setOnCheckedChangeListener(checkedChangeListener);
        privacyPolicy2Check.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Button -----------------------------------------------
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.bir:
                if(birthdayPicker != null){
                    try { // 避免時間設定錯誤而當
                        birthdayPicker.setDate(birthdayView.getText().toString());
                        birthdayPicker.show();
                    } catch (Exception e){
                        e.printStackTrace();
                        LogTool.error("TutorialOpenIdSignUpDetailActivity", "birthday_listener", e);
                        birthdayPicker.show();
                    }
                }
                break;
            case R.id.pReg_p3_next:
                // The analytics event is recorded before submitSignUp, so it counts every press of
                // the next button, whether or not the submission succeeds.
                AnalyticsTracker.trackEvent("MemberCenter_Email_Summit_clicked_button", "MemberCenter/EmailReg/Summit");
                submitSignUp();
                break;
        }
    }
}
