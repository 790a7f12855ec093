/*
 * Signs the user in during the tutorial, with email or phone plus a password, or through Google or
 * Facebook OpenID from BaseOpenIdLoginActivity. onCreate attaches a LoginPresenter, which reports
 * back through the LoginView methods, and detaches it in onDestroy. The "from" extra, read before
 * the layout is set, decides both the layout details and where a successful login leads. 100 goes
 * home and marks the tutorial as shown, 101 goes on to product registration, and 102 returns
 * RESULT_OK to the caller. onContentChanged wires the views, and a shared TextWatcher enables
 * sign-in once the fields are filled.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.Component.OpenIdLoginButton;
import com.teltario.ia.asusapp.Component.PageBottomButton;
import com.teltario.ia.asusapp.Component.UnderLineTextButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.BaseOpenIdLoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;
import com.teltario.ia.asusapp.Phone.Tutorial.ProductsRegistration.TutorialProductsRegistrationActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialOpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialSignUpActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TutorialLoginActivity extends BaseOpenIdLoginActivity implements LoginView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private final String tag = "TutorialLoginActivity";
    /**
     * Attached in onCreate and detached in onDestroy; login calls go through it, and results come
     * back via onLoginSuccess or onLoginError.
     */
    private LoginPresenter presenter = new LoginPresenter();
    private TextInputLayout mailLayout;
    private RelativeLayout phoneNumLayout;
    private EditText mailEdit;
    private EditText regionCodeEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private RadioGroup loginTypeGroup;
    /**
     * Read from the "from" extra with default 100: 100 is plain login, 101 is the registration
     * flow, 102 returns a result to the caller.
     */
    private int from;
    private Button signInButton;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button is enabled when either route has both fields filled, whichever login type
            // is selected. For example, an empty mail field with a filled phone and password still
            // enables it in email mode. The region code is not checked.
            boolean loginByMailDisable = TutorialLoginActivity.this.mailEdit.getText().toString().isEmpty() || TutorialLoginActivity.this.passwordEdit.getText().toString().isEmpty();
            boolean loginByPhoneDisable = TutorialLoginActivity.this.phoneEdit.getText().toString().isEmpty() || TutorialLoginActivity.this.passwordEdit.getText().toString().isEmpty();
            TutorialLoginActivity.this.signInButton.setEnabled(!loginByMailDisable || !loginByPhoneDisable);
        }
    };

    public static void startForRegistration(Activity activity) {

        Intent intent = new Intent(activity, TutorialLoginActivity.class);
        // 101 shows the sign-up link and, on success, leads to product registration.
        intent.putExtra("from", 101);
        activity.startActivity(intent);
    }

    public static void startForLogin(Activity activity) {

        Intent intent = new Intent(activity, TutorialLoginActivity.class);
        // 100 leads home on success.
        intent.putExtra("from", 100);
        activity.startActivity(intent);
    }

    public void dismissLoadingView() {
        this.componentManager.hideLoading();
    }

    @Override
    public void openOpenIdSignUpDetail(String userId, String email, String token) {
        TutorialOpenIdSignUpDetailActivity.start(this, userId, email, token);
    }

    @Override
    public void onLoginSuccess() {

        // Any value other than 100, 101 or 102 leaves the user on this screen after a successful
        // login.
        switch (from) {
            default:
                break;
            case 100:
                DialogUtil.showMessage(this, R.string.login_success_txt);
                // Written on a background thread, so later launches skip the tutorial once the
                // flag is stored.
                TutorialPageActivity.markTutorialShown();

                HomeActivity.start(this);

                finish();

                break;
            case 101:
                DialogUtil.showMessage(this, R.string.login_success_txt);
                // This activity is not finished here, so back returns to the login screen.
                TutorialProductsRegistrationActivity.startFresh(this);
                break;
            case 102:
                // The empty intent only signals success; the caller gets no data.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }

    }

    @Override
    public void onLoginError(String errorType, String errorMessage) {
        // Only these two messages get the specific login error; any other gets the generic one.
        // errorMessage must be non-null.
        if ((errorMessage.equals("password error")) || (errorMessage.equals("login error"))) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showDefaultError(this);
        }
    }

    /**
     * Swaps which input block is visible; any other checked id leaves both as they are.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.emailloginbtn) {
            this.mailLayout.setVisibility(View.VISIBLE);
            this.phoneNumLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.phoneloginbtn) {
            this.phoneNumLayout.setVisibility(View.VISIBLE);
            this.mailLayout.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fbButton:
                loginWithFacebook();
                break;
            case R.id.googleButton:
                loginWithGoogle();
                break;
            case R.id.forgotPW:
                // Opens the password-reset page in a browser, with the current language code
                // filled into its lang parameter.
                LaunchBrowser.loadFromURL(this, String.format("https://account.example/forgot.aspx?lang=%1$s", AppSettings.getLanguageCode()));
                break;
            case R.id.signIn:
                KeyboardHelper.hideKeyboard(this);

                if (this.loginTypeGroup.getCheckedRadioButtonId() == R.id.phoneloginbtn) {
                    // Region code and number are joined without a separator; for example, "+1" and
                    // "5550100" are sent as "+15550100".
                    this.presenter.login(this.regionCodeEdit.getText().toString() + this.phoneEdit.getText().toString(), this.passwordEdit.getText().toString());
                } else {
                    // Any other checked id, including none when the type switch is hidden, logs in
                    // with the mail field.
                    this.presenter.login(this.mailEdit.getText().toString(), this.passwordEdit.getText().toString());
                }
                break;
            case R.id.start_signup_layout:
                TutorialSignUpActivity.startFromProducts(this);
                break;
        }
    }

    public void onContentChanged() {
        this.mailLayout = ((TextInputLayout) findViewById(R.id.mail_layout));
        this.phoneNumLayout = ((RelativeLayout) findViewById(R.id.phone_num_layout));
        // Each view is cast to its own component type but held as FrameLayout, since only click
        // listeners and visibility are used.
        FrameLayout googleButton = (OpenIdLoginButton) findViewById(R.id.googleButton);
        FrameLayout fbButton = (OpenIdLoginButton) findViewById(R.id.fbButton);
        FrameLayout forgotButton = (UnderLineTextButton) findViewById(R.id.forgotPW);
        FrameLayout signUpLayout = (PageBottomButton) findViewById(R.id.start_signup_layout);
        this.signInButton = ((Button) findViewById(R.id.signIn));
        this.mailEdit = ((EditText) findViewById(R.id.mail));
        this.regionCodeEdit = ((EditText) findViewById(R.id.region_code_ed));
        this.phoneEdit = ((EditText) findViewById(R.id.phone));
        this.passwordEdit = ((EditText) findViewById(R.id.password));
        this.loginTypeGroup = ((RadioGroup) findViewById(R.id.logintype_rg_layout));

        // Checking emailloginbtn after the listener is set fires onCheckedChanged, which shows the
        // mail block and hides the phone block.
        if (AppSettings.isEnabled(AppSettingKeys.LOGIN_TYPE)) {
            this.loginTypeGroup.setVisibility(View.VISIBLE);
            this.loginTypeGroup.setOnCheckedChangeListener(this);
            this.loginTypeGroup.check(R.id.emailloginbtn);
        } else {
            // With the switch hidden, the phone block is hidden too, so only mail login is
            // offered.
            this.loginTypeGroup.setVisibility(View.GONE);
            this.phoneNumLayout.setVisibility(View.GONE);
        }

        googleButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        this.signInButton.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);


        // Starts disabled; the TextWatcher enables it once a route's fields are filled.
        this.signInButton.setEnabled(false);

        // The sign-up link appears only in the registration flow (101).
        if (this.from == 101) {
            signUpLayout.setVisibility(View.VISIBLE);
        } else {
            signUpLayout.setVisibility(View.GONE);
        }

        // One watcher serves all three fields, so every edit re-evaluates both login routes.
        this.phoneEdit.addTextChangedListener(this.textWatcher);
        this.mailEdit.addTextChangedListener(this.textWatcher);
        this.passwordEdit.addTextChangedListener(this.textWatcher);
    }

    protected void onCreate(Bundle bundle) {

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(bundle);
        this.presenter.attachView(this);
        // Read before setContentView, because onContentChanged uses it to show or hide the sign-up
        // link.
        this.from = getIntent().getIntExtra("from", 100);
        setContentView(R.layout.tutoriallogin_activity);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    protected void onDestroy() {
        this.presenter.detachView();
        super.onDestroy();
    }

    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        super.onPause();
    }

    public void showLoadingView() {
        this.componentManager.showLoading();
    }

    @Override
    protected void loginWithOpenId(String userId, String email, String token) {
        // OpenID credentials from the base class go through the same presenter as password login,
        // so success and error land in the same callbacks.
        this.presenter.loginWithOpenId(userId, email, token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An OpenID account signed up from here is logged in, as TutorialSignUpActivity does.
        if (requestCode == TutorialOpenIdSignUpDetailActivity.OPEN_ID_REQUEST && resultCode == RESULT_OK) {
            // The result carries the sign-up as a JSON string in "signupJobj"; its openid_type,
            // openid_uid and login fields are passed in that order.
            JsonObject signupJobj = JsonParser.parseString(intent.getStringExtra("signupJobj")).getAsJsonObject();
            this.presenter.loginWithOpenId(signupJobj.get("openid_type").getAsString(), signupJobj.get("openid_uid").getAsString(), signupJobj.get("login").getAsString());
        }
    }
}
