/*
 * The setup-wizard account step, where the user signs in by email and password or through an
 * open-ID provider, signs up, or skips. onCreate attaches this screen as listener to three
 * helpers, reads any account AccountInfo already holds into pendingAccount, and inflates the
 * device-specific layout. If the user is already logged in, it reports success at once. Otherwise
 * it queries region info in the background and then registers push notifications on a separate
 * thread. After a successful login, an empty pendingAccount ends the step, and a non-empty one is
 * handed to AccountHelper.bindAccount. Ending the step means sendWizardNext with -1, or 102 on
 * skip.
 */
package com.teltario.myasussuwmodule;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import androidx.activity.result.ActivityResult;

import androidx.annotation.WorkerThread;
import androidx.annotation.Nullable;

import core.base.app.api.member.LoginState;
import login.SocialLoginHelper;
import core.base.app.settings.AppSettings;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.ToastUtil;

public class SUWAsusAccountActivity extends BaseSetupWizardActivity implements View.OnClickListener, SocialLoginHelper.SocialLoginListener, AccountHelper.AccountListener, VerificationHelper.VerificationListener {
    private final String tag2 = "SUWAsusAccountActivity";
    private final SocialLoginHelper loginManager = new SocialLoginHelper();
    private final AccountHelper activationManager = new AccountHelper();
    private final VerificationHelper openIdManager = new VerificationHelper();
    private EditText emailInput;
    private EditText passwordInput;
    private LinearLayout accountLayout;
    private LinearLayout newAccountLayout;
    private TextView hintText;
    private android.widget.Button loginButton;
    /**
     * The account already known to AccountInfo when the screen opens. When it is empty, the
     * new-account layout shows and a login ends the step. When it is not empty, the
     * existing-account layout shows and a login binds it.
     */
    private String pendingAccount;
    /**
     * Registered during construction, since registerForActivityResult must be called before the
     * activity starts. Both sign-up flows return their result here.
     */
    private final androidx.activity.result.ActivityResultLauncher signUpLauncher = registerForActivityResult(new c.c_2(), new androidx.activity.result.ActivityResultCallback() {
        @Override
        public void onActivityResult(Object obj) {
            handleResult((ActivityResult) obj);
        }

        public void handleResult(ActivityResult activityResult) {
            Intent data = activityResult.getData();
            // -1 is Activity.RESULT_OK. A cancelled sign-up returns another code and is ignored,
            // before data is touched.
            if (activityResult.getResultCode() != -1) {
                return;
            }
            // Reads the "signupJobj" extra; which of its fields are used depends on the returned
            // action.
            s6.h_2 signUpJobj = s6.i_2.c(data.getStringExtra("signupJobj")).g();
            // The action comparison ignores case. An open-ID sign-up logs straight in with the
            // returned type, uid and login. Any other action shows the activation message.
            if ("ACTION_OPENID_SIGNUP".equalsIgnoreCase(data.getAction())) {
                loginManager.loginWithOpenId(signUpJobj.x("openid_type").j(), signUpJobj.x("openid_uid").j(), signUpJobj.x("login").j());
            } else {
                showActivationDialog(signUpJobj.x("ActivationMailMsg").j());
            }
        }
    });

    private boolean isInputEmpty() {
        // True if either field is empty. For example, email "a@b" with an empty password gives
        // true, which keeps login disabled.
        return emailInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty();
    }

    private void finishWithSuccess() {
        LogTool.trace(tag2, "loginSuccess", LogTool.InAndOut.In);
        // Reports success (-1) to the wizard. Every caller then calls finish itself.
        sendWizardNext(-1);
        LogTool.trace(tag2, "loginSuccess", LogTool.InAndOut.Out);
    }

    private void bindTextWatchers() {
        LogTool.trace(tag2, "setListener", LogTool.InAndOut.In);
        // A single watcher is shared by both fields and re-checks them after every edit. It pairs
        // with the initial setEnabled(false) in onContentChanged.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                loginButton.setEnabled(!isInputEmpty());
            }
        };
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        LogTool.trace(tag2, "setListener", LogTool.InAndOut.Out);
    }

    private void showActivationDialog(String activationMsg) {
        // The dialog is not cancelable, so only the OK button closes it, and that button ends the
        // step through onActivationDismissed(-1).
        new AlertDialog.Builder(this).setCancelable(false).setMessage(activationMsg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onActivationDismissed(-1);
            }
        }).create().show();
    }

    private void finishWithAccountResult() {
        LogTool.trace(tag2, "loginSuccess", LogTool.InAndOut.In);
        // 102 is the result code this screen sends to the wizard when the user skips.
        sendWizardNext(102);
        LogTool.trace(tag2, "loginSuccess", LogTool.InAndOut.Out);
    }

    @Override
    public void onLoginSuccess(String account, String token) {
        // The credentials are saved before branching, so they are stored on both paths.
        AccountStore.save(this, account, token);
        ToastUtil.showToast(activity, R.string.login_success);
        if (TextUtils.isEmpty(pendingAccount)) {
            finishWithSuccess();
            finish();
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
        } else {
            activationManager.bindAccount(pendingAccount);
        }
    }

    @Override
    public void onSignUpRequired(String openIdType, String openIdUid, String email) {
        // The open-ID login found no account, so sign-up opens with the provider details, and its
        // result returns through signUpLauncher.
        SUWSignUpDetail2Activity.startOpenIdSignUp(this, signUpLauncher, openIdType, openIdUid, email);
    }

    @Override
    public void onLoginError(int msgId, String errorMsg) {
        // msgId 21 gets the login-error toast. Every other code gets the generic no-response
        // toast.
        if (msgId == 21) {
            ToastUtil.showToast(this, R.string.login_error);
        } else {
            ToastUtil.showNoResponseToast(this);
        }
    }

    @Override
    public void onActivationDismissed(int resultCode) {
        // Ends the step with the success result, whatever resultCode was passed.
        finishWithSuccess();
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    public void dismissLoadingView() {
        loadingController.dismiss();
    }

    @Override
    public void onNoData() {
        ToastUtil.showNoDataToast(this);
    }

    @Override
    public void onGoogleLogin(String idToken) {
        // The same idToken is passed as both the uid and the login, with type "GM".
        loginManager.loginWithOpenId("GM", idToken, idToken);
    }

    @Override
    public void onClick(View view) {
        KeyboardHelper.track(activity);
        int id = view.getId();
        if (id == R.id.btn_open_id) {
            // Each network action first passes PermissionUtil.check. Skip and back do not need it.
            if (PermissionUtil.check(this)) {
                openIdManager.signIn();
            }
        } else if (id == R.id.btn_login) {
            if (PermissionUtil.check(this)) {
                loginManager.login(emailInput.getText().toString(), passwordInput.getText().toString());
            }
        } else if (id == R.id.btn_forgot_password) {
            if (PermissionUtil.check(this)) {
                // The language code comes from the locale captured at creation. If it is empty,
                // the region is queried first and the code is read again.
                String lang = AppSettings.getLanguageCode(oobeLocale);
                if (TextUtils.isEmpty(lang)) {
                    new BackgroundTask() {
                        @Override
                        protected Object doInBackground(Object obj) {
                            return queryRegion((Void) obj);
                        }

                        protected String queryRegion(Void unused) {
                            try {
                                // This runs off the main thread. Any failure returns null, which
                                // onRegionQueried turns into a no-response toast.
                                AppSettings.queryRegionInfo();
                                return AppSettings.getLanguageCode(oobeLocale);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            showLoadingView();
                        }

                        @Override
                        protected void onPostExecute(Object obj) {
                            onRegionQueried((String) obj);
                        }

                        protected void onRegionQueried(String region) {
                            dismissLoadingView();
                            if (!TextUtils.isEmpty(region)) {
                                // Opens the forgot-password page with the queried code substituted
                                // into %1$s.
                                SUWWebActivity.openUrl(activity, String.format("https://account.example/forgot.aspx?lang=%1$s", region));
                            } else {
                                ToastUtil.showNoResponseToast(SUWAsusAccountActivity.this);
                            }
                        }
                    }.start();
                } else {
                    SUWWebActivity.openUrl(activity, String.format("https://account.example/forgot.aspx?lang=%1$s", lang));
                }
            }
        } else if (id == R.id.btn_sign_up) {
            if (PermissionUtil.check(this)) {
                SUWSignUpDetail2Activity.startEmailSignUp(activity, signUpLauncher);
            }
        } else if (id == R.id.btn_skip) {
            // Skip reports result code 102.
            finishWithAccountResult();
        } else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onContentChanged() {
        Button backButton = findViewById(R.id.btn_back);
        Button skipButton = findViewById(R.id.btn_skip);
        loginButton = findViewById(R.id.btn_login);
        // Login stays disabled until the text watcher sees both fields filled.
        loginButton.setEnabled(false);
        View signUpButton = findViewById(R.id.btn_sign_up);
        View forgotPwButton = findViewById(R.id.btn_forgot_password);
        View openIdButton = findViewById(R.id.btn_open_id);
        emailInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        TextView accountTitle = findViewById(R.id.tv_account);
        // 8 is View.GONE and 0 is View.VISIBLE, so the account title is hidden when there is no
        // pendingAccount.
        accountTitle.setVisibility(TextUtils.isEmpty(pendingAccount) ? 8 : 0);
        accountTitle.setText(this.getString(R.string.account) + " : " + pendingAccount);
        accountLayout = findViewById(R.id.layout_account);
        newAccountLayout = findViewById(R.id.layout_new_account);
        hintText = findViewById(R.id.tv_hint);
        // Exactly one of the two layouts is visible, and the hint appears only together with the
        // existing-account layout.
        if (TextUtils.isEmpty(pendingAccount)) {
            accountLayout.setVisibility(View.GONE);
            newAccountLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            newAccountLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        }
        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        // Skip and back may be absent from some device layouts, hence the null checks.
        if (skipButton != null) {
            if (BaseSetupWizardActivity.deviceType != 4) {
                // On every device type except 4, the skip label becomes 16 dp (unit 1 is
                // TypedValue.COMPLEX_UNIT_DIP) and is not uppercased.
                skipButton.setTextSize(1, 16.0f);
                skipButton.setAllCaps(false);
            }
            skipButton.setOnClickListener(this);
        }
        if (backButton != null) {
            if (BaseSetupWizardActivity.deviceType == 1) {
                // Type 1 hides the back button, but it still gets the listener.
                backButton.setVisibility(View.GONE);
            }
            backButton.setOnClickListener(this);
        }
        openIdButton.setOnClickListener(this);
        forgotPwButton.setOnClickListener(this);
        // This has to come after the fields and loginButton are assigned above, because the
        // watcher reads them.
        bindTextWatchers();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate builds deviceHelper, which setContentView below depends on.
        super.onCreate(savedInstanceState);
        loginManager.attachView(this);
        openIdManager.attachView(this);
        activationManager.attachView(this);
        com.teltario.asusapi_lib.AccountInfo.init(this);
        // AccountInfo is initialised before being read, and pendingAccount must be set before
        // setContentView triggers onContentChanged.
        pendingAccount = com.teltario.asusapi_lib.AccountInfo.getAccount();
        setContentView(deviceHelper.suwAsusAccountActLayoutId());
        // An existing login ends the step immediately, without the region query or the layout
        // interaction.
        if (LoginState.isLoggedIn()) {
            finishWithSuccess();
            finish();
            return;
        }
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object obj) {
                return queryRegion((Void) obj);
            }

            protected Boolean queryRegion(Void unused) {
                try {
                    AppSettings.queryRegionInfo();
                    // A 500 ms pause follows a successful query, before the result is reported.
                    Thread.sleep(500);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                loadingController.show();
            }

            @Override
            protected void onPostExecute(Object obj) {
                onRegionQueried((Boolean) obj);
            }

            protected void onRegionQueried(Boolean parama) {
                loadingController.dismiss();
                if (parama.booleanValue()) {
                    // Push registration runs on a plain new thread, since registerMsgCenterInBG is
                    // marked @WorkerThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            registerMsgCenterInBG();
                        }
                    }).start();
                } else {
                    ToastUtil.showNoResponseToast(SUWAsusAccountActivity.this);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Detaches all three helpers attached in onCreate before the superclass teardown.
        openIdManager.detachView();
        loginManager.detachView();
        activationManager.detachView();
        super.onDestroy();
    }

    @Override
    public void onRegisterComplete(String status) {
        ToastUtil.showToast(this, R.string.register_success);
        finishWithSuccess();
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    @WorkerThread
    public void registerMsgCenterInBG() {
        // Registers with the locale captured when this screen was created.
        com.teltario.asusapi_lib.PushNotification.PushNotificationManager.getInstance(this).updatePushNotificationInfoBGForSuw(oobeLocale);
    }

    @Override
    public void showLoadingView() {
        loadingController.show();
    }
}
