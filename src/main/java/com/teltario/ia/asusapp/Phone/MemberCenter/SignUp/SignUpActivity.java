/*
 * Offers four ways to sign up: two OpenID providers, email and phone, and logs the user in once
 * the chosen flow returns. The email, phone and OpenID detail screens report back through
 * onActivityResult with a JSON string extra "signupJobj", whose fields are passed to
 * LoginPresenter for password or OpenID login. The activity is the presenter's LoginView,
 * receiving loading, success and error callbacks and requests to open the OpenID detail screen. On
 * login success it sets RESULT_OK, opens home and finishes, so the caller that used
 * signUpRequestCode receives the result.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.SignUp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.Component.OpenIdLoginButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.BaseOpenIdLoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.MobileSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.OpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SignUpActivity extends BaseOpenIdLoginActivity implements LoginView, View.OnClickListener {

    private final String tag = "SignUpActivity";

    /**
     * Fades in and out instead of the default transition, and is started for a result so the
     * caller learns whether login succeeded.
     */
    public static void start(FragmentActivity self) {
        Intent intent = new Intent(self, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        self.startActivityForResult(intent, signUpRequestCode);
        self.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Public and non-final; start reads its current value each time it is called.
     */
    public static int signUpRequestCode = 99;
    private LoginPresenter presenter = new LoginPresenter();

    @Override
    protected void loginWithOpenId(String openIdType, String openId, String email) {
        this.presenter.loginWithOpenId(openIdType, openId, email);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void onLoginSuccess() {
        DialogUtil.showToast(this, R.string.login_success_txt);
        setResult(RESULT_OK);
        LogTool.i(this.tag,"onLoginSuccess"," test login ");
        HomeActivity.start(this, "login_status_changed");
        finish();
    }

    /**
     * Messages are compared exactly and case-sensitively; both known texts show the same login
     * error toast, and anything else gets the generic error dialog.
     */
    @Override
    public void onLoginError(String errorType, String errorMsg) {
        if (errorMsg.equals("password error")) {
            DialogUtil.showToast(this, R.string.login_error);
        } else if (errorMsg.equals("login error")) {
            DialogUtil.showToast(this, R.string.login_error);
        } else {
            DialogUtil.showGenericError(this);
        }
    }

    @Override
    public void openOpenIdSignUpDetail(String openIdType, String openIdUid, String email) {
        OpenIdSignUpDetailActivity.start(this, openIdType, openIdUid, email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called first, so the base OpenID activity also sees every result, including
        // those from provider sign-in.
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the email detail screen's code or from 101 carry "login" and "passwd",
        // which drive a password login; cancelled results are ignored.
        if((requestCode == SignUpDetailActivity.REQUEST_CODE || requestCode == 101) && resultCode == RESULT_OK) {
            // The extra is parsed as a JSON object string, and each field is read with
            // getAsString, so the fields must be JSON primitives.
            JsonObject obj = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();

            presenter.login(
                    obj.get("login").getAsString(),
                    obj.get("passwd").getAsString());
        }  else  if(requestCode == OpenIdSignUpDetailActivity.requestCode && resultCode == RESULT_OK) {
            // The OpenID detail result carries "openid_type", "openid_uid" and "login", and
            // "login" is passed in the email position.
            JsonObject obj = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();

            presenter.loginWithOpenId(
                    obj.get("openid_type").getAsString(),
                    obj.get("openid_uid").getAsString(),
                    obj.get("login").getAsString());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.googleButton:
                AnalyticsTracker.logClickEvent("MemberCenter_Reg_Google_clicked_button", "MemberCenter/Register/Google");
                // Provider sign-in is started through the base class methods; a returned identity
                // reaches the presenter through loginWithOpenId.
                loginWithGoogle();
                break;
            case R.id.fbButton:
                AnalyticsTracker.logClickEvent("MemberCenter_Reg_FB_clicked_button", "MemberCenter/Register/FB");
                loginWithFacebook();
                break;
            case R.id.emailButton:
                AnalyticsTracker.logClickEvent("MemberCenter_Reg_Email_clicked_button", "MemberCenter/Register/Email");
                // The email and phone detail screens are opened with their own start methods, and
                // their results come back through onActivityResult.
                SignUpDetailActivity.start(this);
                break;
            case R.id.phone_btn:
                AnalyticsTracker.logClickEvent("MemberCenter_Reg_Phone_clicked_button", "MemberCenter/Register/Phone");
                MobileSignUpDetailActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentChanged() {
        OpenIdLoginButton googleButton = findViewById(R.id.googleButton);
        OpenIdLoginButton fbButton = findViewById(R.id.fbButton);
        OpenIdLoginButton phoneBtn = findViewById(R.id.phone_btn);
        OpenIdLoginButton emailButton = findViewById(R.id.emailButton);

        googleButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        // When the setting is off, the phone button is hidden with GONE, so it takes no layout
        // space, but its click listener is still set.
        if(AppSettings.isEnabled(AppSettingKeys.PHONE_SIGN_UP)){
            phoneBtn.setVisibility(View.VISIBLE);
        }else{
            phoneBtn.setVisibility(View.GONE);
        }
        emailButton.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.logFlow(this.tag, "onCreate", InAndOut.In);
        super.onCreate(savedInstanceState);
        // The presenter is attached before the layout is set, so presenter callbacks have a view
        // from the start.
        presenter.attachView(this);
        setContentView(R.layout.signup_activity_layout);
        LogTool.logFlow(this.tag, "onCreate", InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching runs after the base teardown, ending the attachment made in onCreate.
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from a detail screen.
        AnalyticsTracker.logScreenView(this,"MemberCenter-Register");
    }
}
