/*
 * Finishes app startup when it is launched from a notification. The in-memory language is restored
 * from storage or the device locale and then persisted on its own thread. A single AsyncTask
 * tracks the click, refreshes login, loads data and registers for notifications, then opens
 * HomeActivity with the notification intent's action and extras. If any of those steps throws,
 * registration state is cleared, home is reset and an error dialog is shown. Permissions are
 * requested and checked as the pair under code 102, and a grant runs startInit again.
 */
package com.teltario.ia.asusapp.Phone.Init;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.RejectRuntimePermissionActivity;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.notify.NotifyHelper;

import java.util.Locale;

public class InitFromNotificationActivity extends BaseInitActivity {
    private final String tag = "InitFromNotificationActivity";

    /**
     * Reads MyGlobalVars.language when the thread runs, so startInit must set the global before
     * calling this.
     */
    private void saveLanguage() {
        LogTool.log(tag, "saveLanguage", InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyGlobalVars.saveInt("language", MyGlobalVars.language);
            }
        }).start();
        LogTool.log(tag, "saveLanguage", InAndOut.Out);
    }

    private void registerAndOpenHome() {
        new AsyncTask<Void, Void, Exception>() {
            private ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                setContentView(R.layout.myasus_init_layout);
                progressBar = (ProgressBar) findViewById(R.id.pb);
                progressBar.setVisibility(ProgressBar.VISIBLE);

                // The view and click events are sent on the main thread before any background work
                // starts.
                AnalyticsTracker.trackView("NotificationMessage");
                AnalyticsTracker.trackEvent("Notification", "clicked", "Notification/MessageDetail");
            }

            @Override
            protected Exception doInBackground(Void... params) {
                // The refresh sits outside the try block, so a failure here is not returned as the
                // result the way later failures are.
                if (LoginManager.isLoggedIn())
                    LoginManager.getInstance().refresh();
                Exception result = null;
                // These share one try block: if loadData throws, neither registration runs.
                try {
                    loadData();
                    NotifyHelper.registerGcm();
                    NotifyHelper.registerAsus();
                } catch (Exception e) {
                    result = e;
                    e.printStackTrace();
                    // On any failure, the push state is reset to 0 and the stored registration is
                    // cleared, so no partial registration is left behind.
                    MyGlobalVars.pushState = 0;
                    NotifyHelper.clearRegistration();
                    LogTool.log(tag, "RegisterGCMandASUS", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Exception result) {
                progressBar.setVisibility(ProgressBar.GONE);
                // A null result means loadData and both registrations all completed.
                if (result == null) {
                    Intent i = getIntent();
                    Intent homePage = new Intent(activity, HomeActivity.class);
                    // CLEAR_TOP removes any activities above an existing HomeActivity in the task.
                    // The notification's action and extras are copied over so that HomeActivity
                    // receives the same payload.
                    homePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    homePage.setAction(i.getAction());
                    homePage.putExtras(i.getExtras());
                    activity.startActivity(homePage);
                    InitFromNotificationActivity.this.finish();
                } else {
                    HomeActivity.resetHome(activity);
                    DialogUtil.showErrorDialog(activity);
                    InitFromNotificationActivity.this.finish();
                }
            }
        }.execute();
    }

    /**
     * Only fills the language when the global is still -1 (unset). finishInit is called before the
     * task starts, and saveLanguage runs after the global has been settled.
     */
    @Override
    protected void startInit() {
        LogTool.log(tag, "startInit", InAndOut.In);
        if (MyGlobalVars.language == -1) {
            MyGlobalVars.language = getSavedLanguage();
        }
        finishInit();
        registerAndOpenHome();
        saveLanguage();
        LogTool.log(tag, "startInit", InAndOut.Out);
    }

    /**
     * Falls back to the device locale: when nothing is saved, the stored -1 is replaced by
     * CountryUtility.returnLocaleIndex of the default country and language.
     */
    @Override
    protected int getSavedLanguage() {
        LogTool.log(tag, "findMyASUSLang", InAndOut.In);
        int language = MyGlobalVars.getInt("language", -1);

        if (language == -1)
            language = CountryUtility.returnLocaleIndex(Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());

        LogTool.logDebug(tag, "findMyASUSLang");
        LogTool.logDebug(tag, "findMyASUSLang: " + language);
        return language;
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.root_layout);
        Button button = (Button) findViewById(R.id.btn);
        LayoutUtil.setViewWidth(button, (int)(MyGlobalVars.screenWidth * 0.7222222222222222));
        LayoutUtil.setViewWidth(findViewById(R.id.ll), (int)(MyGlobalVars.screenWidth * 0.7222222222222222));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(activity, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS
                }, 102);
            }
        });
    }

    /**
     * Checks the same two permissions that setupViews requests under code 102; returns true if
     * either one is not granted.
     */
    @Override
    protected boolean needsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only code 102 is handled. A denial opens RejectRuntimePermissionActivity with a fade and
     * leaves this activity open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogTool.log(tag, "onRequestPermissionsResult", InAndOut.In);
        switch (requestCode) {
            case 102: {
                if (PermissionUtil.isGranted(grantResults)) {
                    startInit();
                } else {
                    Intent intent = new Intent(activity, RejectRuntimePermissionActivity.class);
                    activity.startActivity(intent);
                    InitFromNotificationActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }
        }
        LogTool.log(tag, "onRequestPermissionsResult", InAndOut.Out);
    }
}
