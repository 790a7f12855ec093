/*
 * Setup wizard step that signs the user in by email and password, a Google account or a sign-up
 * flow, then registers the product when the device reports a serial number. onCreate schedules the
 * insurance reminder and ends the step at once for a signed-in user; otherwise it fetches app
 * settings and then registers for push messages. onContentChanged wires the views and picks the
 * layout by whether the serial number is empty; every click goes through onClick. SignInManager
 * and AccountLoginHelper report back through the LoginCallback methods: onLoginSuccess either ends
 * the step or starts registerProduct, whose onRegisterSuccess or onRegisterError ends it.
 */
package com.teltario.setupwizard;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import common.core.app.DeviceInfo;
import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.Phone.ServiceCenter.AddressResolver;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Setup wizard step to sign in and, when the device has a serial number, register the product.
 * Every path ends with RESULT_OK except Next, which returns 102 and schedules the registration
 * reminder.
 */
public class SUWAsusAccountActivity extends BaseSetupWizardActivity implements View.OnClickListener,
        LoadingView, AccountLoginHelper.LoginCallback{

    private final String logTag = SUWAsusAccountActivity.class.getSimpleName();

    private Button signInButton;
    private EditText mailInput;
    private EditText passwordInput;
    private LinearLayout registerDeviceLayout;
    private LinearLayout signInLayout;
    private TextView loginTitle;

    /**
     * Both helpers are attached in onCreate and detached in onDestroy, so their callbacks reach
     * this activity only while it is alive.
     */
    private SignInManager signInManager = new SignInManager();
    private AccountLoginHelper accountLoginHelper = new AccountLoginHelper();
    private PushNotificationManager pushNotification;
    /**
     * Read once in onCreate; an empty value means no product registration. It picks the layout in
     * onContentChanged and the branch in onLoginSuccess.
     */
    private String serialNumber;

    /**
     * True when either field is empty; the text watcher uses it to keep the sign-in button
     * disabled.
     */
    private boolean isInputEmpty() {
        return mailInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty();
    }

    /**
     * This does not close the activity; callers call finish() themselves.
     */
    private void finishWithSuccess() {
        LogTool.trace(logTag, "loginSuccess", LogTool.InAndOut.In);
        sendSetupResult(Activity.RESULT_OK);
        LogTool.trace(logTag, "loginSuccess", LogTool.InAndOut.Out);
    }

    /**
     * Used only by the Next button: result 102 plus a registration reminder job, which scheduleJob
     * skips if one is already pending.
     */
    private void finishWithReminder() {
        LogTool.trace(logTag, "loginSuccess", LogTool.InAndOut.In);
        sendSetupResult(102);

        RemindProductRegistrationJobService.scheduleJob(this);

        LogTool.trace(logTag, "loginSuccess", LogTool.InAndOut.Out);
    }

    /**
     * Registration runs on a plain thread and does not block the caller; any failure is only
     * printed.
     */
    private void registerMsgCenterInBackground() {
        LogTool.trace(logTag, "registerMsgCenterBG", LogTool.InAndOut.In);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pushNotification.register(locale);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        LogTool.trace(logTag, "registerMsgCenterBG", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signInManager.attach(this);
        accountLoginHelper.attach(this);
        pushNotification = PushNotificationManager.getInstance(this);

        DeviceInfo.init(this);
        // Must be read before setContentView, because setContentView triggers onContentChanged,
        // which reads serialNumber.
        serialNumber = DeviceInfo.getSerialNumber();

        // Scheduled on every creation, including when the user is already signed in.
        RemindDeviceInsuranceJobService.scheduleReminder(this);

        setContentView(theme.layoutId);

        // Already signed in: the step completes at once with RESULT_OK.
        if (LoginState.isLoggedIn()) {
            finishWithSuccess();
            finish();
        } else {
            // Shows the loading view while settings are fetched, then waits 500 ms before
            // reporting success. On failure an error dialog appears and push registration is
            // skipped.
            new BackgroundTask<Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    componentHelper.show();
                }

                @Override
                protected Boolean doInBackground(Void unused) {
                    try {
                        AppSettings.fetchSettings();
                        Thread.sleep(500);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean fetchSuccess) {
                    componentHelper.dismiss();
                    if (fetchSuccess) {
                        registerMsgCenterInBackground();
                    } else {
                        DialogUtil.showError(SUWAsusAccountActivity.this);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        signInManager.detach();
        accountLoginHelper.detach();
        super.onDestroy();
    }

    @Override
    public void showLoadingView() {
        componentHelper.show();
    }

    @Override
    public void dismissLoadingView() {
        componentHelper.dismiss();
    }

    @Override
    public void showSignUpDetail(String type, String uid, String email) {
        SUWSignUpDetail2Activity.startForOpenId(this, type, uid, email);
    }

    /**
     * With no serial number the step ends here; otherwise registration runs and its outcome
     * arrives in onRegisterSuccess or onRegisterError, which end the step.
     */
    @Override
    public void onLoginSuccess() {
        DialogUtil.showMessage(activity, R.string.login_success);

        if (serialNumber.isEmpty()) {
            finishWithSuccess();
            finish();
            overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
        } else {
            accountLoginHelper.registerProduct(serialNumber);
        }
    }

    @Override
    public void onRegisterError(int statusCode) {
        // Codes 3 and 6 get their own messages. Any registration error still completes the step
        // with RESULT_OK, so sign-in is not lost.
        if (statusCode == 3) {
            DialogUtil.showMessage(SUWAsusAccountActivity.this, R.string.myproduct_reg_9);
        } else if (statusCode == 6) {
            DialogUtil.showMessage(activity, R.string.invalidSN);
        } else {
            DialogUtil.showMessage(activity, R.string.server_return_fail);
        }

        finishWithSuccess();
        finish();
        overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    @Override
    public void onRegisterSuccess(String message) {
        DialogUtil.showMessage(SUWAsusAccountActivity.this, R.string.myproduct_reg_11);

        finishWithSuccess();
        finish();
        overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    /**
     * Only the exact messages "password error" and "login error" get the login-error text;
     * anything else gets a generic error. The step stays open either way so the user can retry.
     */
    @Override
    public void onLoginFailed(String login, String message) {
        if (message.equals("password error") || message.equals("login error")) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showError(this);
        }
    }

    /**
     * Handles three results. The Google sign-in result supplies an account name used as both uid
     * and login. Request 99 returns a "signupJobj" JSON whose login and passwd fields drive a
     * password login. Request 98 returns one whose openid_uid and login fields drive an open-id
     * login of type "GM".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SignInManager.GOOGLE_SIGN_IN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            LogTool.info("Robin", "", "accountName: " + accountName);
            signInManager.loginWithOpenId("GM", accountName, accountName);
        } else if (requestCode == 99 && resultCode == Activity.RESULT_OK && data != null) {
            String signupJobjString = data.getStringExtra("signupJobj");
            JsonObject signupJobj = JsonParser.parseString(signupJobjString).getAsJsonObject();
            signInManager.login(signupJobj.get("login").getAsString(), signupJobj.get("passwd").getAsString());
        } else if (requestCode == 98 && resultCode == Activity.RESULT_OK && data != null) {
            String signupJobjString = data.getStringExtra("signupJobj");
            JsonObject signupJobj = JsonParser.parseString(signupJobjString).getAsJsonObject();
            signInManager.loginWithOpenId("GM", signupJobj.get("openid_uid").getAsString(), signupJobj.get("login").getAsString());
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action, whichever view was clicked.
        KeyboardHelper.hideKeyboard(activity);

        switch (v.getId()) {
            // Actions that need the network do nothing, with no message, when it is unavailable.
            case R.id.signinwithgoogle:
                if (AddressResolver.isNetworkAvailable(this)) {
                    signInManager.signInWithGoogle(this);
                }
                break;
            case R.id.signInBtn:
                if (AddressResolver.isNetworkAvailable(this)) {
                    signInManager.login(mailInput.getText().toString(), passwordInput.getText().toString());
                }
                break;
            case R.id.signUpBtn:
                if (AddressResolver.isNetworkAvailable(this)) {
                    SUWSignUpDetail2Activity.start(activity);
                }
                break;
            case R.id.suw_navbar_back:
                onBackPressed();
                break;
            // Next skips sign-in and ends the step with the reminder result.
            case R.id.suw_navbar_next:
                finishWithReminder();
                finish();
                break;
            // Uses the language already held by AppSettings. When it is empty, settings are
            // fetched first and the reset page opens only if a language is then known; otherwise
            // an error dialog appears.
            case R.id.forgotPW:
                if (!AddressResolver.isNetworkAvailable(this)) {
                    break;
                }

                final String accountLang = AppSettings.getLanguage(locale);

                if (TextUtils.isEmpty(accountLang)) {
                    new BackgroundTask<Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            showLoadingView();
                        }

                        @Override
                        protected String doInBackground(Void unused) {
                            try {
                                AppSettings.fetchSettings();
                                return AppSettings.getLanguage(locale);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String accountLang) {
                            dismissLoadingView();

                            if (!TextUtils.isEmpty(accountLang)) {
                                SUWWebActivity.start(activity, String.format("https://account.vendor.example/forgot.aspx?lang=%1$s", accountLang));
                            } else {
                                DialogUtil.showError(SUWAsusAccountActivity.this);
                            }
                        }
                    }.execute();
                } else {
                    SUWWebActivity.start(activity, String.format("https://account.vendor.example/forgot.aspx?lang=%1$s", accountLang));
                }
        }
    }

    /**
     * One watcher serves both fields, so the sign-in button is enabled only while mail and
     * password are both non-empty.
     */
    private void setInputListeners() {
        LogTool.trace(logTag, "setListener", LogTool.InAndOut.In);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                signInButton.setEnabled(!isInputEmpty());
            }
        };

        mailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        LogTool.trace(logTag, "setListener", LogTool.InAndOut.Out);
    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView installs the layout; the sign-in button starts disabled until
        // the watcher enables it.
        Button backButton = findViewById(R.id.suw_navbar_back);
        Button nextButton = findViewById(R.id.suw_navbar_next);
        signInButton = findViewById(R.id.signInBtn);
        signInButton.setEnabled(false);
        View signupButton = findViewById(R.id.signUpBtn);
        View forgotPassword = findViewById(R.id.forgotPW);

        Button signInWithGoogle = findViewById(R.id.signinwithgoogle);

        mailInput = findViewById(R.id.mail);
        passwordInput = findViewById(R.id.password);

        TextView sn = findViewById(R.id.sn);
        // The serial row is hidden when there is no serial number, though its text is still set.
        sn.setVisibility(TextUtils.isEmpty(serialNumber) ? View.GONE : View.VISIBLE);
        sn.setText(getString(R.string.myproduct_reg_2) + " : " + serialNumber);

        registerDeviceLayout = findViewById(R.id.register_device_layout);
        signInLayout = findViewById(R.id.sign_in_layout);
        loginTitle = findViewById(R.id.login_title);

        // With a serial number the register-device layout and title show and the plain sign-in
        // layout hides; without one it is the reverse.
        if (TextUtils.isEmpty(serialNumber)) {
            registerDeviceLayout.setVisibility(View.GONE);
            signInLayout.setVisibility(View.VISIBLE);
            loginTitle.setVisibility(View.GONE);
        } else {
            registerDeviceLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.GONE);
            loginTitle.setVisibility(View.VISIBLE);
        }

        signInButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);

        // The navigation buttons may be missing from the layout, hence the null checks.
        if (nextButton != null) {
            nextButton.setTextSize(15);
            nextButton.setAllCaps(false);
            nextButton.setOnClickListener(this);
        }

        if (backButton != null) {
            // When deviceType is 1 the back button is hidden, but it still gets the click
            // listener.
            if (deviceType == 1)
                backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(this);
        }

        signInWithGoogle.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        setInputListeners();
    }
}
