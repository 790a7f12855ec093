/*
 * Sign-in screen for email or phone with a password, plus Google and Facebook buttons, with every
 * attempt sent to a LoginPresenter that reports back through the LoginView callbacks. onCreate
 * attaches the presenter and reads the caller's source code before setContentView, which triggers
 * onContentChanged to look up views and wire listeners. A text watcher enables the sign-in button
 * only once a login field and the password are filled. On success the source code decides what
 * comes next: the home screen, product registration, or a result returned to the caller.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.BaseOpenIdLoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;
import com.teltario.ia.asusapp.Phone.Tutorial.ProductsRegistration.TutorialProductsRegistrationActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialSignUpActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class AmLoginActivity extends BaseOpenIdLoginActivity implements LoginView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private final String tag2= "AccountManagerLoginActivity";
    private TextInputLayout mailLayout;
    private EditText mailEditText;
    private EditText passwordEditText;
    private EditText regionCodeEditText;
    private EditText phoneEditText;
    private RelativeLayout phoneNumLayout;
    private Button signInButton;
    private LoginPresenter loginPresenter = new LoginPresenter();
    private RadioGroup loginTypeGroup;
    /**
     * Where the screen was opened from: 1100 when the intent has no "from" extra, 1101, or 1102
     * when opened through start(); onLoginSuccess switches on it.
     */
    private int fromSource;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AmLoginActivity.class);
        // The same 1102 is used as the extra and as the request code, so onLoginSuccess returns
        // RESULT_OK to the activity that called start().
        intent.putExtra("from", 1102);

        activity.startActivityForResult(intent, 1102);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void openOpenIdSignUpDetail(String openId, String email, String authToken) {
        AmOpenIdSignUpDetailActivity.start(this, openId, email, authToken);
    }

    @Override
    public void onLoginSuccess() {
        // Any other source value does nothing and leaves the screen open.
        switch (fromSource) {
            // The default source shows a success message, goes on to the home screen and closes
            // this one.
            case 1100:
                DialogUtil.showMessage(this, R.string.login_success_txt);
                TutorialPageActivity.markTutorialShown();
                HomeActivity.start(this);
                finish();
                break;
            // No finish here, so this screen stays beneath the product-registration step.
            case 1101:
                DialogUtil.showMessage(this, R.string.login_success_txt);
                TutorialProductsRegistrationActivity.startFresh(this);
                break;
            case 1102:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    public void onLoginError(String username, String message) {
        // Only these two exact messages get the specific login-error text; any other message,
        // including a differently cased one, gets the generic error dialog.
        if (message.equals("password error") || message.equals("login error")) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showError(this);
        }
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
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The id is the newly checked button; each choice shows its own input block and hides the
        // other.
        switch (i) {
            case R.id.emailloginbtn:
                mailLayout.setVisibility(View.VISIBLE);
                phoneNumLayout.setVisibility(View.GONE);
                break;
            case R.id.phoneloginbtn:
                phoneNumLayout.setVisibility(View.VISIBLE);
                mailLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.googleButton:
                loginWithGoogle();
                break;
            case R.id.fbButton:
                loginWithFacebook();
                break;
            case R.id.forgotPW:
                LaunchBrowser.loadFromURL(this, String.format("https://account.example/forgot.aspx?lang=%1$s", AppSettings.getLanguageCode()));
                break;
            case R.id.signIn:
                KeyboardHelper.hideKeyboard(this);

                // The phone login joins region code and number with no separator, e.g. "44" and
                // "123" become "44123".
                if (loginTypeGroup.getCheckedRadioButtonId() == R.id.phoneloginbtn) {
                    String phone = regionCodeEditText.getText().toString() + phoneEditText.getText().toString();
                    loginPresenter.login(phone, passwordEditText.getText().toString());
                } else {
                    loginPresenter.login(mailEditText.getText().toString(), passwordEditText.getText().toString());
                }
                break;
            case R.id.start_signup_layout:
                TutorialSignUpActivity.startFromProducts(this);
                break;
        }

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three fields are checked on every change to any of them; the button enables when
            // the password and either the email or the phone field are non-empty, whichever login
            // type is selected.
            boolean enableByMail = !mailEditText.getText().toString().isEmpty() && !passwordEditText.getText().toString().isEmpty();
            boolean enableByPhone = !phoneEditText.getText().toString().isEmpty() && !passwordEditText.getText().toString().isEmpty();

            signInButton.setEnabled(enableByMail || enableByPhone);
        }
    };

    /**
     * The framework calls this when setContentView installs the layout, so the views exist by the
     * time they are looked up here.
     */
    @Override
    public void onContentChanged() {
        mailLayout = (TextInputLayout) findViewById(R.id.mail_layout);
        phoneNumLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
        AmOpenIdLoginButton googleButton = (AmOpenIdLoginButton) findViewById(R.id.googleButton);
        AmOpenIdLoginButton fbButton = (AmOpenIdLoginButton) findViewById(R.id.fbButton);
        AmUnderLineTextButton forgotPwButton = (AmUnderLineTextButton) findViewById(R.id.forgotPW);
        signInButton = (Button) findViewById(R.id.signIn);
        mailEditText = (EditText) findViewById(R.id.mail);
        regionCodeEditText = (EditText) findViewById(R.id.region_code_ed);
        phoneEditText = (EditText) findViewById(R.id.phone);
        passwordEditText = (EditText) findViewById(R.id.password);
        loginTypeGroup = (RadioGroup) findViewById(R.id.logintype_rg_layout);

        // With phone login off, only the email block stays visible and the radio group gets no
        // listener.
        if (AppSettings.isEnabled(AppSettingKeys.PHONE_LOGIN)) {
            loginTypeGroup.setVisibility(View.VISIBLE);
            loginTypeGroup.setOnCheckedChangeListener(this);
            // The listener is already set, so checking email here fires onCheckedChanged, which
            // hides the phone block.
            loginTypeGroup.check(R.id.emailloginbtn);
        }else {
            loginTypeGroup.setVisibility(View.GONE);
            phoneNumLayout.setVisibility(View.GONE);
        }

        googleButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        forgotPwButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        // The button starts disabled until the text watcher sees enough input.
        signInButton.setEnabled(false);
        phoneEditText.addTextChangedListener(textWatcher);
        mailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag2, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        // Paired with detachView in onDestroy, so presenter callbacks only reach a live screen.
        loginPresenter.attachView(this);

        Intent intent = getIntent();
        // Falls back to 1100 when no "from" extra is given.
        this.fromSource = intent.getIntExtra("from", 1100);
        setContentView(R.layout.am_login_activity);
        LogTool.trace(tag2, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        loginPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        super.onPause();
    }

    /**
     * Sign-in uses the login locale instead of the app locale; BaseActivity.attachBaseContext
     * reads this to wrap the context.
     */
    @Override
    protected Locale getLocale() {
        return AppSettings.getLoginLocale();
    }

    @Override
    protected void loginWithOpenId(String id, String email, String token) {
        loginPresenter.loginWithOpenId(id, email, token);
    }
}
