/*
 * Hosts the login step of the tutorial. It shows a register or login fragment based on the
 * registerMyDevice extra, passes activity results to the LoginHelper obtained in onCreate, and
 * decides how Back behaves. The mode is kept in a field so onBackPressed can tell mode 0 apart
 * from the others.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginHelper;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;

public class TutorialLoginActivity extends BaseActivity {
    private final String tag = "TutorialLoginActivity";
    private LoginHelper loginHelper;
    private int registerMode;
    private BackPressHandler backHandler;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        LogTool.log(tag, "onActivityResult", LogTool.InAndOut.In);
        // Request code 10 is handled by the login helper directly, all others go to its result handler
        if (requestCode == 10) {
            // For request 10, neither super.onActivityResult nor the exit log runs. On a non-OK
            // result the helper's failure path is reached only on API 24 (Android N) and above, so
            // older devices ignore the failure.
            if (resultCode == Activity.RESULT_OK) {
                loginHelper.handleRequestOk();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loginHelper.handleRequestFailed();
                }
            }
        } else {
            // If the helper's result handler throws, the error is logged and the method returns
            // before super.onActivityResult and the exit log.
            try {
                loginHelper.resultHandler.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.logError(tag, "onActivityResult", e);
                return;
            }

            super.onActivityResult(requestCode, resultCode, intent);
            LogTool.log(tag, "onActivityResult", LogTool.InAndOut.Out);
        }
    }

    @Override
    public void onBackPressed() {
        LogTool.log(tag, "onBackPressed", LogTool.InAndOut.In);
        // Fragments on the back stack are popped one at a time before Back can leave the screen.
        // In mode 0, leaving goes through BackPressHandler. Modes 1 and 2 use the default
        // handling, which finishes this activity and returns to the caller.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (registerMode == 0) {
                backHandler.handleBackPress();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(bundle);
        setContentView(R.layout.tutorial_login);
        backHandler = new BackPressHandler(this);
        // 1: register this device after login, otherwise show the plain login page
        registerMode = getIntent().getIntExtra("registerMyDevice", 0);
        loginHelper = LoginHelper.getInstance(this);
        // Mode 2, sent when the user skips registration, falls into the else branch and gets the
        // same login fragment as mode 0.
        if (registerMode == 1) {
            getFragmentManager().beginTransaction().replace(R.id.login_frag, new RegisterFragment()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.login_frag, new LoginFragment()).commit();
        }
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }
}
