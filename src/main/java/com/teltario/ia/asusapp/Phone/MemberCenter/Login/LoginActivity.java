/*
 * Login screen for email or phone with a password, plus Google and Facebook buttons and a
 * forgot-password link. onCreate attaches the presenter, then setContentView triggers
 * onContentChanged, which binds the views and listeners. Sign-in sends either region code plus
 * phone, or the email, with the password to the presenter, which answers through the LoginView
 * callbacks. On success the screen returns RESULT_OK, opens the home screen and closes. Open-ID
 * logins reach the presenter through the base class, and a completed open-ID sign-up from
 * openOpenIdSignUpDetail is logged in when its result arrives.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.Component.OpenIdLoginButton;
import com.teltario.ia.asusapp.Component.UnderLineTextButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.OpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LoginActivity extends BaseOpenIdLoginActivity implements LoginView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final String logTag2 = "LoginActivity";
    /**
     * The request code under which start opens this screen, so the caller can match the RESULT_OK
     * set in onLoginSuccess.
     */
    public static int loginRequestCode = 300;

    private LoginPresenter loginPresenter = new LoginPresenter();

    private EditText mailEdit;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText regionCodeEdit;
    private Button signInButton;
    private RadioGroup loginTypeGroup;
    private TextInputLayout mailLayout;
    private RelativeLayout phoneLayout;

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, loginRequestCode);
        // Replaces the default transition with a fade for opening this screen.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(logTag2, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);

        loginPresenter.attachView(this);

        setContentView(R.layout.login_activity_layout);

        LogTool.trace(logTag2, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        loginPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the screen goes to the background.
        KeyboardHelper.hide(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this,"MemberCenter-Login");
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
    public void openOpenIdSignUpDetail(String openIdType, String openId, String email) {
        OpenIdSignUpDetailActivity.start(this, openIdType, openId, email);
    }

    @Override
    public void onLoginSuccess() {
            AnalyticsTracker.logDisplay("LoginSuccess_All_displayed_toast","LoginSuccess/All");
        DialogUtil.showMessage(this, R.string.login_success_txt);
        // The result must be set before finish so the activity that called start receives
        // RESULT_OK under loginRequestCode.
        setResult(RESULT_OK);
        HomeActivity.start(this, "login_status_changed");
        finish();
    }

    @Override
    public void onLoginError(String loginStatus, String errorMessage) {
        // Only these two exact messages count as a wrong login and show the login_error text; any
        // other message gets the generic error dialog.
        if (errorMessage.equals("password error") || errorMessage.equals("login error")) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showError(this);
        }
    }

    @Override
    protected void loginWithOpenId(String openIdType, String openId, String email) {
        loginPresenter.loginWithOpenId(openIdType, openId, email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets the base class handle the Google chooser result (code 1000) and
        // forward Facebook results.
        super.onActivityResult(requestCode, resultCode, data);
        // An open-id member who signed up from here is logged in with that id, as SignUpActivity does.
        if (requestCode == OpenIdSignUpDetailActivity.requestCode && resultCode == RESULT_OK) {
            // The sign-up screen returns its record as JSON text under "signupJobj", and its
            // "openid_type", "openid_uid" and "login" values become the type, id and email for the
            // open-ID login.
            JsonObject obj = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();
            loginPresenter.loginWithOpenId(obj.get("openid_type").getAsString(),
                    obj.get("openid_uid").getAsString(), obj.get("login").getAsString());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id){
        // Exactly one input area is shown at a time; ids other than these two buttons change
        // nothing.
        switch (id) {
            case R.id.phoneloginbtn:
                phoneLayout.setVisibility(View.VISIBLE);
                mailLayout.setVisibility(View.GONE);
                break;
            case R.id.emailloginbtn:
                mailLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every click is handled, including the ones that leave the
        // screen.
        KeyboardHelper.hide(this);
        switch (view.getId()) {
            case R.id.fbButton:
                AnalyticsTracker.logClick( "MemberCenter_LoginFB_clicked_button","MemberCenter/LoginFB");
                loginWithFacebook();
                break;
            case R.id.googleButton:
                AnalyticsTracker.logClick( "MemberCenter_LoginGoogle_clicked_button","MemberCenter/LoginGoogle");
                loginWithGoogle();
                break;
            case R.id.forgotPW:
                AnalyticsTracker.logClick( "MemberCenter_ForgotPwd_clicked_text","MemberCenter/Forgot");
                // Builds the forgot-password page address with the app language as the lang
                // parameter, tags it for analytics and opens it in a browser.
                String url = String.format("https://account.example/forgot.aspx?lang=%1$s", AppSettings.getLanguage());
                url = AnalyticsTracker.tagUrl(url, "MyDevice-MemberCenter-Login-ForgotPwd-WebPage");
                LaunchBrowser.loadFromURL(this, url);
                break;
            case R.id.signIn:
                // Only the phone button selects phone mode; any other checked id, including -1 for
                // none, takes the email path.
                if(loginTypeGroup.getCheckedRadioButtonId() == R.id.phoneloginbtn){
                    AnalyticsTracker.logClick( "MemberCenter_LoginPhone_clicked_button","MemberCenter/Summit/LoginPhone");
                    // The region code is joined directly to the number, so region "+1" and phone
                    // "5550100" are sent as "+15550100".
                    loginPresenter.login(regionCodeEdit.getText().toString() + phoneEdit.getText().toString(), passwordEdit.getText().toString());
                }else{
                    AnalyticsTracker.logClick( "MemberCenter_LoginEmail_clicked_button","MemberCenter/Summit/LoginEmail");
                    loginPresenter.login(mailEdit.getText().toString(), passwordEdit.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onContentChanged() {
        loginTypeGroup = findViewById(R.id.logintype_rg_layout);
        mailLayout = findViewById(R.id.mail_layout);
        phoneLayout = findViewById(R.id.phone_num_layout);
        OpenIdLoginButton googleButton = findViewById(R.id.googleButton);
        OpenIdLoginButton fbButton = findViewById(R.id.fbButton);
        UnderLineTextButton forgotPW = findViewById(R.id.forgotPW);
        signInButton = findViewById(R.id.signIn);
        mailEdit = findViewById(R.id.mail);
        regionCodeEdit = findViewById(R.id.region_code_ed);
        phoneEdit = findViewById(R.id.phone);
        passwordEdit = findViewById(R.id.password);

        // With the setting on, the listener is set before check so that check fires
        // onCheckedChanged, showing the mail area and hiding the phone one. With it off, only the
        // email inputs remain.
        if(AppSettings.isEnabled(AppSettingKeys.LOGIN_TYPE)){
            loginTypeGroup.setVisibility(View.VISIBLE);
            loginTypeGroup.setOnCheckedChangeListener(this);
            loginTypeGroup.check(R.id.emailloginbtn);
        }else{
            loginTypeGroup.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        }
        googleButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        forgotPW.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        // Sign-in starts disabled; textWatcher enables it once an identifier and a password are
        // both filled.
        signInButton.setEnabled(false);

        // The region code field is not watched, so it has no effect on whether sign-in is enabled.
        phoneEdit.addTextChangedListener(textWatcher);
        mailEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
    }

    /**
     * This field is initialized when the activity is built, so it already exists when
     * onContentChanged attaches it. It reads fields that onContentChanged assigns before any text
     * can change.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Either pair enables the button whatever mode is selected: phone "123" with a
            // password and an empty mail field makes isPhoneEnable true.
            boolean isEmailEnable = !mailEdit.getText().toString().isEmpty()
                    && !passwordEdit.getText().toString().isEmpty();
            boolean isPhoneEnable = !phoneEdit.getText().toString().isEmpty()
                    && !passwordEdit.getText().toString().isEmpty();
            signInButton.setEnabled(isEmailEnable || isPhoneEnable);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };


}
