package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUp.SignUpActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.OpenIdSignUpDetailActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUpDetail.SignUpDetailPresenter;
import com.teltario.ia.asusapp.Phone.TutorialPage.LoginFragment;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;

import org.json.JSONObject;

import core.base.app.api.member.LoginState;

/**
 * The login screen of the tutorial and of the old setup wizard (TutorialLoginActivity,
 * SetupWizardLoginActivity) as its LoginFragment and RegisterFragment drive it. It logs in, or signs
 * up and then logs in, and ends the screen with RESULT_OK; the extra "newAccountRegistered" tells
 * that the account is new. Request 10 is the sign-up screen with its other ways (Google, Facebook,
 * phone), which logs in by itself; the Google account chooser and the open-id sign-up come back
 * through resultHandler.
 */
public class LoginHelper implements LoginView {
    public static final int SIGN_UP_REQUEST = 10;
    private static final int GOOGLE_ACCOUNT_REQUEST = 1000;
    private static LoginHelper instance;

    public interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Takes the results of the screens the login page opens, other than request 10. */
    public final ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            if (requestCode == GOOGLE_ACCOUNT_REQUEST) {
                String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                presenter.loginWithOpenId("GM", account, account);
            } else if (requestCode == OpenIdSignUpDetailActivity.requestCode) {
                JsonObject obj = JsonParser.parseString(data.getStringExtra("signupJobj")).getAsJsonObject();
                newAccount = true;
                presenter.loginWithOpenId(obj.get("openid_type").getAsString(), obj.get("openid_uid").getAsString(),
                        obj.get("login").getAsString());
            }
        }
    };

    private final Activity activity;
    private final ActivityComponent loading;
    private final LoginPresenter presenter = new LoginPresenter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean newAccount;

    private LoginHelper(Activity activity) {
        this.activity = activity;
        loading = new ActivityComponent(activity);
        presenter.attachView(this);
    }

    /** The helper of a login screen: one for each screen, kept while it is the newest. */
    public static LoginHelper getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new LoginHelper(activity);
        }
        return instance;
    }

    public void login(String account, String password) {
        presenter.login(account, password);
    }

    public void loginWithGoogle() {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                null, null, null, null), GOOGLE_ACCOUNT_REQUEST);
    }

    public void openSignUp() {
        activity.startActivityForResult(new Intent(activity, SignUpActivity.class), SIGN_UP_REQUEST);
    }

    /** Signs up with the form's fields, then logs in with its login and passwd. */
    public void signUp(final JSONObject fields) {
        Log.d("myasus", "<LoginHelper><signUp><In>");
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    ApiClient.send(new SignUpRequest(fields));
                } catch (ApiException e) {
                    error = SignUpDetailPresenter.description(e.getMessage());
                } catch (Exception e) {
                    Log.d("myasus", "<LoginHelper><signUp> " + e);
                    error = "";
                }
                final String descr = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingView();
                        if (descr == null) {
                            newAccount = true;
                            presenter.login(fields.optString("login"), fields.optString("passwd"));
                        } else if (descr.equals("This account already registered")) {
                            DialogUtil.showToast(activity, R.string.register_repeat);
                        } else {
                            DialogUtil.showToast(activity, R.string.register_error);
                        }
                    }
                });
            }
        }).start();
    }

    /** The sign-up screen (request 10) ended with RESULT_OK: it has logged the new member in. */
    public void handleRequestOk() {
        if (LoginState.isLoggedIn()) {
            newAccount = true;
            onLoginSuccess();
        }
    }

    /** The sign-up screen ended without an account: the login page is shown for an existing one. */
    public void handleRequestFailed() {
        activity.getFragmentManager().beginTransaction().replace(R.id.login_frag, new LoginFragment()).commit();
    }

    @Override
    public void onLoginSuccess() {
        DialogUtil.showToast(activity, R.string.login_success_txt);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("newAccountRegistered", newAccount));
        activity.finish();
    }

    @Override
    public void onLoginError(String errorType, String errorMessage) {
        if (errorMessage.equals("password error") || errorMessage.equals("login error")) {
            DialogUtil.showToast(activity, R.string.login_error);
        } else {
            DialogUtil.showGenericError(activity);
        }
    }

    @Override
    public void openOpenIdSignUpDetail(String openIdType, String openIdUid, String email) {
        OpenIdSignUpDetailActivity.start((FragmentActivity) activity, openIdType, openIdUid, email);
    }

    @Override
    public void showLoadingView() {
        loading.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        loading.hideLoading();
    }
}
