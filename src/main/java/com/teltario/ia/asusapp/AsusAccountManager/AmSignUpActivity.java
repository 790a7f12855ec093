/*
 * Entry screen for adding an account through the system account manager, offering Google,
 * Facebook, e-mail and phone sign-up plus a route to the login screen. Every button first runs a
 * connection check on a background task, and only then starts an external flow or opens a detail
 * screen for a result. Those results come back through onActivityResult, which turns a chosen
 * Google account, a Facebook profile or a finished sign-up form into a call on LoginPresenter; the
 * presenter is attached to this activity as its LoginView. On success the account name, type and
 * token are handed back both as the authenticator result and as the activity result, and the
 * screen closes.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginView;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.json.JSONObject;

public class AmSignUpActivity extends AccountAuthenticatorActivity implements LoginView, View.OnClickListener {

    private final String logTag = "AccountManagerSignUpActivity";
    /**
     * Collects Facebook login results once onActivityResult forwards them; the same instance is
     * registered again on every Facebook button press.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    protected ActivityComponent loadingView;
    private LoginPresenter loginPresenter = new LoginPresenter();
    /**
     * Bound to the main looper so the delayed finish in onCreate runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void launchAccountChooser() {
        try {
            // Restricts the system chooser to accounts of type "com.google"; the picked name comes
            // back to onActivityResult under request code 2000.
            Intent intent = AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{"com.google"},
                    null,
                    null,
                    null,
                    null
                    );
            startActivityForResult(intent, 2000);
        } catch (ActivityNotFoundException e) {
            // If no chooser activity exists the press does nothing beyond a stack trace.
            e.printStackTrace();
        }

    }

    private void openLoginScreen() {
        AmLoginActivity.start(this);
    }

    @SuppressLint("MissingPermission")
    protected void loginWithGoogle() {
        final String methodName = "findGoogleAccountAndLogin";
        LogTool.trace(logTag, methodName, LogTool.InAndOut.In);

        launchAccountChooser();

        LogTool.trace(logTag, methodName, LogTool.InAndOut.Out);
    }

    @Override
    public void dismissLoadingView() {
        loadingView.hideLoading();
    }

    @Override
    public void openOpenIdSignUpDetail(String type, String openId, String email) {
        AmOpenIdSignUpDetailActivity.start(this, type,  openId, email);
    }

    /**
     * Runs once the presenter reports a completed login and reads the profile and token from
     * LoginState, so it needs that state already filled.
     */
    @Override
    public void onLoginSuccess() {
        DialogUtil.showMessage(this, R.string.login_success_txt);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, LoginState.getInstance().getProfile().accountName);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.teltario.asusaccount");
        result.putString(AccountManager.KEY_AUTHTOKEN, LoginState.getToken());
        // Must be set before finish so the account manager caller receives this bundle instead of
        // a cancel.
        this.setAccountAuthenticatorResult(result);

        Intent intent = new Intent();
        // The same bundle is also returned to a caller that used startActivityForResult.
        intent.putExtras(result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public MyApplication getAppInstance() {
        return (MyApplication)this.getApplication();
    }

    @Override
    public void onLoginError(String error_msg, String json_error) {
        // Only these two error strings get the specific login-error message; any other value falls
        // back to the generic error dialog.
        if (json_error.equals("password error") || json_error.equals("login error")) {
            DialogUtil.showMessage(this, R.string.login_error);
        } else {
            DialogUtil.showError(this);
        }
    }

    /**
     * Results arrive asynchronously through the LoginView methods of this activity, for example
     * onLoginSuccess or openOpenIdSignUpDetail.
     */
    protected void loginWithOpenId(String type, String id, String email) {
        loginPresenter.loginWithOpenId(type, id, email);
    }

    protected void loginWithFacebook() {
        final String methodName = "doFbLogin";
        LogTool.trace(logTag, methodName, LogTool.InAndOut.In);

        // Without an initialised Facebook SDK the press ends in the generic error dialog and no
        // login starts.
        if(FacebookSdk.isInitialized()) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogTool.info(logTag, methodName, "FB callback onSuccess");

                            // After Facebook accepts the login, asks the Graph API for the user's
                            // own profile restricted to id, name and email.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            try {
                                                // A failed request or a profile with no id or email
                                                // ends in the catch below and shows the generic
                                                // error.
                                                JsonObject jobj = JsonParser.parseString(object.toString()).getAsJsonObject();
                                                LogTool.info(logTag, "onCompleted", "object = " + object.toString());
                                                // Uses "FB" as the open-id type, with the Facebook
                                                // id as the uid.
                                                loginWithOpenId("FB", jobj.get("id").getAsString(), jobj.get("email").getAsString());
                                            } catch (Exception e) {
                                                // Inside this anonymous callback "this" is the
                                                // callback object, so the Activity() helper supplies
                                                // the activity.
                                                DialogUtil.showError(Activity());
                                            }
                                            // Runs after both success and failure, so every press
                                            // starts a fresh Facebook login.
                                            LoginManager.getInstance().logOut();
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            request.executeAsync();


                        }

                        @Override
                        public void onCancel() {
                            LogTool.info(logTag, methodName, "FB callback onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            LogTool.info(logTag, methodName, "FB callback onError");
                        }
                    });

            // The outcome reaches this activity through onActivityResult and is forwarded to
            // callbackManager there.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("basic_info", "email"));
        } else {
            DialogUtil.showError(this);
        }
        LogTool.trace(logTag, methodName, LogTool.InAndOut.Out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The e-mail sign-up screen uses the same request code, so only a result carrying an account name comes from the Google account chooser
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null
                && data.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            LogTool.info("Casey", "", "accountName: " + accountName);
            // The account name serves as both open id and e-mail, under type "GM".
            loginWithOpenId("GM", accountName, accountName);
            return;
        }
        try {
            // Every result that is not a chosen Google account reaches the Facebook SDK first; if
            // forwarding throws, the remaining branches are skipped.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "onActivityResult", e);
            return;
        }

        // Both request codes return the form as a JSON string in "signupJobj"; its login and
        // passwd fields are then used for a normal login.
        if((requestCode == AmSignUpDetailActivity.signUpRequestCode || requestCode == 2101)
                && resultCode == RESULT_OK) {
            JsonObject signUps = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();
            loginPresenter.login(
                    signUps.get("login").getAsString(),
                    signUps.get("passwd").getAsString()
            );
        } else if(requestCode == AmOpenIdSignUpDetailActivity.requestCode && resultCode == RESULT_OK) {
            // The open-id detail screen returns the type, uid and login, which becomes the e-mail
            // argument.
            JsonObject signUps = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();
            loginPresenter.loginWithOpenId(
                signUps.get("openid_type").getAsString(),
                signUps.get("openid_uid").getAsString(),
                signUps.get("login").getAsString()
            );
        } else if(requestCode == 1102 && resultCode == RESULT_OK) {
            onLoginSuccess();
        }
    }
    private Activity Activity() {
        return this;
    }

    @Override
    public void onClick(final View view) {
        // Shows the loading view, checks connectivity off the UI thread, then dispatches on the
        // clicked view's id only if the check returned no exception.
        new BackgroundTask<Void, Exception>() {

            @Override
            protected void onPreExecute() {
                AmSignUpActivity.this.showLoadingView();
            }

            @Override
            protected Exception doInBackground(Void aVoid) {
                try {
                    // A thrown exception is returned as the task result instead of propagating, so
                    // onPostExecute can show the error dialog.
                    AppSettings.checkConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                AmSignUpActivity.this.dismissLoadingView();
                if (e == null) {
                    switch (view.getId()) {
                        case R.id.googleButton:
                            loginWithGoogle();
                            break;
                        case R.id.fbButton:
                            loginWithFacebook();
                            break;
                        case R.id.emailButton:
                            AmSignUpDetailActivity.start(AmSignUpActivity.this);
                            break;
                        case R.id.phone_btn:
                            AmMobileSignUpDetailActivity.start(AmSignUpActivity.this);
                            break;
                        case R.id.start_login:
                            openLoginScreen();
                            break;
                    }
                } else {
                    DialogUtil.showError(AmSignUpActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Called after setContentView, so the views already exist; this only happens in onCreate's
     * not-logged-in branch.
     */
    @Override
    public void onContentChanged() {
        findViewById(R.id.googleButton).setOnClickListener(this);
        findViewById(R.id.fbButton).setOnClickListener(this);
        findViewById(R.id.emailButton).setOnClickListener(this);

        FrameLayout startLogin = (FrameLayout)findViewById(R.id.start_login);
        startLogin.setOnClickListener(this);
        startLogin.setVisibility(View.VISIBLE);

        FrameLayout phone_btn = findViewById(R.id.phone_btn);
        phone_btn.setOnClickListener(this);
        // The phone sign-up button is clickable in both cases but shown only when the settings
        // support phone sign-up.
        if(AppSettings.isSupported(AppSettingKeys.PHONE_SIGN_UP)) {
            phone_btn.setVisibility(View.VISIBLE);
        } else {
            phone_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String methodName = "onCreate";
        LogTool.trace(logTag, methodName, LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        // Created before any click can arrive, since onClick and the presenter use it to show and
        // hide the loading indicator.
        loadingView = new ActivityComponent(this);
        loginPresenter.attachView(this);

        // With a session already present, no layout is set; the message is shown and the screen
        // closes 500 ms later.
        if(LoginState.isLoggedIn()) {
            DialogUtil.showMessage(this, R.string.login_success);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },500);
        } else {
            setContentView(R.layout.am_signup_activity);
            LogTool.trace(logTag, methodName, LogTool.InAndOut.Out);
        }
    }

    @Override
    public void showLoadingView() {
        loadingView.show();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the presenter no longer holds this activity as its
        // view.
        loginPresenter.detachView();
        super.onDestroy();
    }
}
