/*
 * Base for login screens that obtain an open ID from a Google account picker or from Facebook and
 * pass it to the subclass's loginWithOpenId. For Google, it launches the AccountManager chooser
 * with request code 1000, and a successful result uses the account name as both the id and the
 * email, with type "GM". For Facebook, it registers a callback on callbackManager and requests
 * read permissions. Every other activity result is forwarded to callbackManager, and a successful
 * login fetches the user's id, name and email, passes the id and email with type "FB", then logs
 * out of Facebook. Subclasses must call super.onActivityResult for both paths to work.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import com.teltario.ia.asusapp.BaseActivity;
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

abstract public class BaseOpenIdLoginActivity extends BaseActivity {
    private final String logTag = "BaseOpenIdLoginActivity";

    /**
     * One manager per activity instance; loginWithFacebook registers its callback here, and
     * onActivityResult feeds it every result except a successful code-1000 result.
     */
    protected CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Receives the provider code ("GM" or "FB"), the provider's id for the user, and an email.
     */
    abstract protected void loginWithOpenId(String openIdType, String openId, String email);
    private void pickGoogleAccount() {
        try {
            // The chooser lists only accounts of type "com.google"; the null arguments leave every
            // other filter and text at its default.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
            startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException ex) {
            // If no activity can show the chooser, the stack trace is printed and no login is
            // attempted.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled chooser (code 1000 without RESULT_OK) also falls to the else branch and is
        // handed to callbackManager.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            LogTool.info("Robin", "", "accountName: " + accountName);
            // The Google account name serves as both the open ID and the email.
            String openId = accountName;
            loginWithOpenId("GM", openId, accountName);
        } else {
            try {
                // Forwarding the result lets the Facebook SDK finish its login and invoke the
                // callback registered in loginWithFacebook; any exception is only logged.
                callbackManager.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogTool.error(logTag, "onActivityResult", ex);
            }
        }
    }

    protected void loginWithFacebook() {
        LogTool.trace(logTag, "doFbLogin", LogTool.InAndOut.In);
        // Without an initialized SDK no login is attempted, and the user only sees the error
        // dialog.
        if (FacebookSdk.isInitialized()) {
            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogTool.info(logTag, "doFbLogin", "FB callback onSuccess");
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try {
                                        // A null object, or a reply without "id" or "email",
                                        // throws here and is caught below, so the user sees the
                                        // error dialog instead of a login.
                                        JsonObject jsonObj = JsonParser.parseString(object.toString()).getAsJsonObject();
                                        String id = jsonObj.get("id").getAsString();
                                        String email = jsonObj.get("email").getAsString();
                                        loginWithOpenId("FB", id, email);
                                    } catch (Exception e) {
                                        DialogUtil.showError(getActivity());
                                    }
                                    // This runs whether or not the login call threw, so the
                                    // Facebook session is not kept once its id and email have been
                                    // read.
                                    LoginManager.getInstance().logOut();
                                }
                            });
                    Bundle parameters = new Bundle();
                    // The me request returns only the fields named here; "email" must be among
                    // them for the get above to succeed.
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
                @Override
                public void onCancel() {
                    // Cancel and error only log, so no dialog is shown and the screen stays as it
                    // was.
                    LogTool.info(logTag, "doFbLogin", "FB callback onCancel");
                }
                @Override
                public void onError(FacebookException exception) {
                    LogTool.info(logTag, "doFbLogin", "FB callback onError");
                }
            });
            // The login result comes back through onActivityResult, which passes it to
            // callbackManager and so to the callback above.
            LoginManager.getInstance()
                    .logInWithReadPermissions(
                            this,
                            Arrays.asList("basic_info","email"));

        } else {
            DialogUtil.showError(this);
        }
        LogTool.trace(logTag, "doFbLogin", LogTool.InAndOut.Out);
    }

    @SuppressLint("MissingPermission")
    protected void loginWithGoogle() {
        LogTool.trace(logTag, "findGoogleAccountAndLogin", LogTool.InAndOut.In);
        pickGoogleAccount();
        LogTool.trace(logTag, "findGoogleAccountAndLogin", LogTool.InAndOut.Out);
    }
}
