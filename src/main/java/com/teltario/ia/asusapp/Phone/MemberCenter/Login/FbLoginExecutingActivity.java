/*
 * Runs a Facebook login with no UI of its own and hands the user's Facebook id and email back to
 * the activity that launched it. launch starts it for a result, and onCreate registers
 * loginCallback with the shared LoginManager and asks for the "email" read permission. The SDK's
 * answer comes back through onActivityResult into callbackManager, which calls loginCallback. On
 * success, fetchUserInfo sends a Graph "me" request and finishes with RESULT_OK and the two
 * extras. Cancel, error, or a failed lookup finish with RESULT_CANCELED, and onDestroy unregisters
 * the callback.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.Arrays;

import org.json.JSONObject;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class FbLoginExecutingActivity extends AppCompatActivity {
    /**
     * The same instance must be registered in onCreate, unregistered in onDestroy and fed results
     * in onActivityResult, or loginCallback never fires.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    
    private final FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            LogTool.info("FbLoginExecutingActivity", "doFbLogin", "FB callback onSuccess");
        
            // The activity stays open here and only finishes once the Graph request completes.
            fetchUserInfo(loginResult.getAccessToken());
        }
    
        @Override
        public void onCancel() {
            LogTool.info("FbLoginExecutingActivity", "doFbLogin", "FB callback onCancel");
        
            // Cancel and error both return RESULT_CANCELED with no data, so the caller cannot tell
            // them apart.
            setResult(RESULT_CANCELED);
            finish();
        }
    
        @Override
        public void onError(FacebookException e) {
            LogTool.info("FbLoginExecutingActivity", "doFbLogin", "FB callback onError");
        
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    
    public static void launch(@NonNull final Activity act) {
        final Intent intent = new Intent(act, FbLoginExecutingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The caller must match request code 997 in its own onActivityResult to read the id and
        // email extras.
        act.startActivityForResult(intent, 997);
        act.overridePendingTransition(0, 0);
    }
    
    private void fetchUserInfo(final AccessToken accessToken) {
        final GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                try {
                    final Intent data = new Intent();
                    // If jsonObject is null or lacks "id" or "email" (for example when email
                    // permission was declined), the call throws and the catch shows an error
                    // dialog and cancels instead.
                    data.putExtra("id", jsonObject.getString("id"));
                    data.putExtra("email", jsonObject.getString("email"));
                    setResult(RESULT_OK, data);
                    finish();
                }
                catch (Exception e) {
                    DialogUtil.showError(FbLoginExecutingActivity.this);
                    setResult(RESULT_CANCELED);
                    finish();
                }
                
                // Runs after both outcomes, so the SDK keeps no logged-in state between launches.
                LoginManager.getInstance().logOut();
            }
        }
        );
        
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Overriding finish means every exit path, including the early one in onCreate, leaves
        // without a transition animation.
        overridePendingTransition(0, 0);
    }
    
    protected void makeStatusBarTransparent() {
        final Window window = getWindow();
        
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        // Content is laid out behind the transparent status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the SDK never delivers the login result, and the activity would
        // never finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        makeStatusBarTransparent();
    
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
        }
        else {
            // No setResult is made here, so the caller gets the activity default, RESULT_CANCELED,
            // with no data.
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Uses the same guard as onCreate, because the callback is only registered when the SDK is
        // initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
        
        super.onDestroy();
    }
}
