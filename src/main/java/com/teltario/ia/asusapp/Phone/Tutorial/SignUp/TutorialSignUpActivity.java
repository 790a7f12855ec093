/*
 * Tutorial sign-up screen that offers Google, Facebook, email and phone sign-up, and also lets the
 * user skip to home or to the tutorial login. The "from" extra, set by the two static starters,
 * decides two things: whether the login entry is shown, and where a successful login leads (home
 * with the tutorial marked as shown, or product registration). The email and OpenID detail screens
 * are started for a result. Their returned "signupJobj" JSON becomes a login call on the
 * LoginPresenter, which reports back through the LoginView callbacks implemented here.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.SignUp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.Component.OpenIdLoginButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.BaseOpenIdLoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;
import com.teltario.ia.asusapp.Phone.Tutorial.Login.TutorialLoginActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.ProductsRegistration.TutorialProductsRegistrationActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TutorialSignUpActivity extends BaseOpenIdLoginActivity implements LoginView, View.OnClickListener {
    private final String TAG = "TutorialSignUpActivity";
    /**
     * Values carried in the "from" extra; the code only compares them for equality.
     */
    public static int fromHome = 100, fromProducts = 101;
    private LoginPresenter presenter = new LoginPresenter();
    /**
     * Defaults to the home flow. onCreate overwrites it from the intent and falls back to fromHome
     * when the extra is missing.
     */
    private int from = fromHome;

    public static void startFromHome(Activity activity) {
        Intent intent = new Intent(activity, TutorialSignUpActivity.class);
        intent.putExtra("from", fromHome);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startFromProducts(Activity activity) {
        Intent intent = new Intent(activity, TutorialSignUpActivity.class);
        intent.putExtra("from", fromProducts);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Marks the tutorial as shown before opening home, then finishes this screen so it leaves the
     * back stack.
     */
    private void navigateToHome() {
        TutorialPageActivity.markTutorialShown();
        HomeActivity.start(this);
        finish();
    }

    private void goToLogin() {
        TutorialLoginActivity.startForLogin(this);
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void openOpenIdSignUpDetail(String openIdType, String openIdUid, String loginEmail) {
        TutorialOpenIdSignUpDetailActivity.start(this, openIdType, openIdUid, loginEmail);
    }

    @Override
    public void onLoginSuccess() {
        DialogUtil.showMessage(this, R.string.login_success_txt);
        // The origin picks the destination. From home, the user goes to home and this screen
        // finishes. From products, product registration starts and this activity is not finished
        // here.
        if (from == fromHome) {
            navigateToHome();
        } else {
            TutorialProductsRegistrationActivity.startFresh(this);
        }
    }

    @Override
    public void onLoginError(String error_type, String error_msg) {
        // Only these two exact messages get the specific login error text. Any other message,
        // including one that differs only in case, falls back to the general error dialog.
        if (error_msg.equals("password error") || error_msg.equals("login error")) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showGeneralError(this);
        }
    }

    @Override
    protected void loginWithOpenId(String openIdType, String openIdUid, String loginEmail) {
        presenter.loginWithOpenId(openIdType, openIdUid, loginEmail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Email sign-up results (and request code 101) carry the new account's login and password,
        // which are used to log in at once. A result other than RESULT_OK does nothing.
        if ((requestCode == TutorialSignUpDetailActivity.requestSignUpDetail || requestCode == 101) && resultCode == Activity.RESULT_OK) {
            JsonObject signupJobj = JsonParser.parseString(intent.getStringExtra("signupJobj")).getAsJsonObject();
            presenter.login(signupJobj.get("login").getAsString(), signupJobj.get("passwd").getAsString());
        } else if (requestCode == TutorialOpenIdSignUpDetailActivity.OPEN_ID_REQUEST && resultCode == Activity.RESULT_OK) {
            String respJsonStr = intent.getStringExtra("signupJobj");
            JsonObject signupJobj = JsonParser.parseString(respJsonStr).getAsJsonObject();
            presenter.loginWithOpenId(signupJobj.get("openid_type").getAsString(), signupJobj.get("openid_uid").getAsString(), signupJobj.get("login").getAsString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.googleButton:
                loginWithGoogle();
                break;
            case R.id.fbButton:
                loginWithFacebook();
                break;
            case R.id.emailButton:
                TutorialSignUpDetailActivity.startSignUpDetail(this);
                break;
            // The click is handled whenever it arrives, but onContentChanged only shows this
            // button when phone sign-up is enabled.
            case R.id.phone_btn:
                TutorialMobileSignUpDetailActivity.start(this);
                break;
            // Skipping sign-up goes straight to home and still marks the tutorial as shown.
            case R.id.start_myasus:
                navigateToHome();
                break;
            case R.id.start_login:
                goToLogin();
                break;
        }
    }

    /**
     * Runs from inside setContentView, so the views exist here. "from" must already be read at
     * this point, which onCreate ensures by reading the extra before setting the content.
     */
    @Override
    public void onContentChanged() {
        // Google sign-up button
        FrameLayout google = findViewById(R.id.googleButton);
        google.setOnClickListener(this);
        // Facebook sign-up button
        FrameLayout fb = findViewById(R.id.fbButton);
        fb.setOnClickListener(this);
        // Email sign-up button
        FrameLayout email = findViewById(R.id.emailButton);
        email.setOnClickListener(this);

        FrameLayout login = findViewById(R.id.start_login);
        login.setOnClickListener(this);
        FrameLayout start_myasus = findViewById(R.id.start_myasus);
        start_myasus.setOnClickListener(this);

        // Coming from product registration hides the login entry; otherwise it is shown.
        if (from == fromProducts) {
            login.setVisibility(View.GONE);
        } else {
            login.setVisibility(View.VISIBLE);
        }

        // The listener is attached in both cases; only visibility follows the PHONE_SIGN_UP
        // setting.
        boolean isShowPhoneSignUp = AppSettings.isEnabled(AppSettingKeys.PHONE_SIGN_UP);
        OpenIdLoginButton phone = findViewById(R.id.phone_btn);
        phone.setOnClickListener(this);
        if (isShowPhoneSignUp) {
            phone.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(TAG, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // Attached before any click can start a login, and detached in onDestroy.
        presenter.attachView(this);
        // Must come before setContentView, because onContentChanged reads "from" to set the login
        // entry's visibility.
        from = getIntent().getIntExtra("from", fromHome);
        setContentView(R.layout.tutorialsignup_activity);
        LogTool.trace(TAG, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }
}
