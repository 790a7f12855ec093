/*
 * Serves as the InitManager's callback target. setup shows the init layout, attaches this helper
 * and starts the manager, which then calls back into initialize, runServerInit, the loading-view
 * methods and the open methods. initialize applies the stored language again and picks the
 * logged-in or default flow. Each open method starts the next screen and finishes the launcher,
 * and a server failure ends in a dialog that exits the app.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.teltario.ia.asusapp.ExitAppNoneUIActivity;
import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Init.InitCallbacks;
import com.teltario.ia.asusapp.Phone.Init.InitManager;
import com.teltario.ia.asusapp.Phone.Init.handler.ServerInitializer;
import com.teltario.ia.asusapp.Phone.Tutorial.LangSettingActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

/**
 * Start-up of the launcher screen: a spinner while the server init runs, then the country screen,
 * the tutorial or Home, and the launcher closes.
 */
public class UiHelper implements InitCallbacks {
    private final Activity activity;
    private final InitManager initManager = new InitManager();
    private ProgressBar progressBar;

    public UiHelper(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        Log.d("myasus", "<UiHelper><setup><In>");
        activity.setContentView(R.layout.myasus_init_layout);
        // Bound before the manager is attached and started, because showLoadingView and
        // dismissLoadingView use it without a null check.
        progressBar = (ProgressBar) activity.findViewById(R.id.pb);
        initManager.attach(this);
        initManager.start();
        Log.d("myasus", "<UiHelper><setup><Out>");
    }

    @Override
    public void initialize() {
        // Only when a country is stored; setting the language to its own current value applies it
        // again at start-up.
        if (AppSettings.getLocale() != null) {
            AppSettings.setLanguage(AppSettings.getLanguage());
        }
        if (LoginState.isLoggedIn()) {
            initManager.startLoggedInFlow();
        } else {
            initManager.startDefaultFlow();
        }
    }

    @Override
    public void runServerInit() {
        // A fresh ServerInitializer for each call, reporting back to this helper.
        new ServerInitializer(this).start();
    }

    /** Not cancelable: OK leaves the app 200 ms later. */
    @Override
    public void showServerFailDialog() {
        // Hides the spinner first so it doesn't keep turning behind the dialog.
        dismissLoadingView();
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(R.string.server_return_fail)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit runs as a separate main-thread message, after this click
                        // callback has returned.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExitAppNoneUIActivity.start(activity);
                            }
                        }, 200);
                    }
                })
                .show();
    }

    @Override
    public void showLoadingView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoadingView() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public MyApplication getAppInstance() {
        // The cast throws ClassCastException if the application object is not a MyApplication.
        return (MyApplication) activity.getApplication();
    }

    @Override
    public Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public void openHome() {
        HomeActivity.start(activity);
        // Finishing the launcher takes it off the back stack, so Back from Home does not return to
        // the spinner.
        activity.finish();
    }

    @Override
    public void openMessageDetail() {
        // A message-detail start goes to Home like a normal start; no message screen is opened
        // here.
        openHome();
    }

    /** No country chosen yet: the country screen; else the tutorial. */
    @Override
    public void openWelcome() {
        if (AppSettings.getLocale() == null) {
            LangSettingActivity.start(activity);
        } else {
            TutorialPageActivity.start(activity);
        }
        activity.finish();
    }
}
