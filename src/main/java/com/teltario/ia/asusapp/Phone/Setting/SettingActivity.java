/*
 * The app's settings screen: links to web pages, the store page, a home-screen shortcut, login and
 * logout, clearing chat history, country selection and two notification switches. Clicks are
 * routed by view id in onClick, and server-backed changes go through SettingPresenter, which
 * reports back through the SettingView methods that set the switches' checked and enabled states.
 * onCreate links the presenter and NotificationSwitches to this activity and builds both
 * confirmation dialogs before setContentView. setContentView then runs onContentChanged, which
 * finds the switch views and loads the settings. onStart refreshes the switches, and onDestroy
 * unbinds them and detaches the presenter.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.HideIcon.ShortcutCreator;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.ChatHistoryStore;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;

public class SettingActivity extends BaseAppbarActivity implements View
        .OnClickListener, SettingView {
    private final String tag = "SettingActivity";

    private AlertDialog logoutDialog;
    private AlertDialog clearHistoryDialog;
    private RequestLogin_alert loginPrompt;
    /**
     * Holds the member and notification switch views; findViews in onContentChanged must run
     * before any setter below touches them.
     */
    private final NotificationSwitches switches;
    private final SettingPresenter presenter;

    /**
     * Positive button of the clear-history dialog; empties the chat history held by the
     * ChatHistoryStore singleton.
     */
    private final DialogInterface.OnClickListener clearHistoryListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String methodTag = "delete_lc_his";
                    LogTool.logMethod(tag, methodTag, LogTool.InAndOut.In);
                    ChatHistoryStore manager = ChatHistoryStore.getInstance();
                    manager.clearHistory();
                    LogTool.logMethod(tag, methodTag, LogTool.InAndOut.Out);
                }
            };

    @Override
    public void setMemberNotification(boolean isChecked) {
        setMemberSwitchChecked(isChecked);
        setMemberSwitchEnabled(true);
    }

    public void setMemberSwitchEnabled(boolean state) {
        switches.memberSwitch.setEnabled(state);
    }

    public void setMemberSwitchChecked(boolean state) {
        switches.memberSwitch.setChecked(state);
    }

    @Override
    public void disableMemberSwitch() {
        setMemberSwitchEnabled(false);
    }

    @Override
    public void setNotificationChecked(boolean state) {
        switches.notificationSwitch.setChecked(state);
    }

    @Override
    public void setNotificationEnabled(boolean state) {
        switches.notificationSwitch.setEnabled(state);
    }

    @Override
    public void disableNotification() {
        setNotificationEnabled(false);
    }

    @Override
    public void setNotificationSwitch(boolean isChecked) {
        setNotificationChecked(isChecked);
        setNotificationEnabled(true);
    }

    @Override
    public void onLogoutSuccess() {
        DialogUtil.showToast(this, R.string.logout_success_txt);
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onMemberNotificationSet(boolean isSuccess) {
        setMemberSwitchChecked(isSuccess);
        setMemberSwitchEnabled(true);
        DialogUtil.showErrorDialog(this);
    }

    @Override
    public void showMessage() {
        DialogUtil.showErrorDialog(this);
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void onNotificationSet(boolean isSuccess) {
        setNotificationChecked(isSuccess);
        setNotificationEnabled(true);
        DialogUtil.showErrorDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from login; the switches are refreshed and Home is told
        // that the login state changed.
        if (requestCode == LoginActivity.loginRequestCode
            && resultCode == RESULT_OK){
            switches.onLoginChanged();
            HomeActivity.notifyHomeEvent(this, "login_status_changed");
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutasus_btn:
                // The URL is read from the config at click time, so a refreshed config takes
                // effect without recreating this screen.
                LaunchBrowser.loadFromURL(this,
                        AppSettings.getConfig().get("AboutAsusUrl").getAsString());
                break;
            case R.id.clearchathistory_btn:
                clearHistoryDialog.show();
                break;
            case R.id.createshortcut_btn:
                shortcutCreator.createShortcut();
                break;
            case R.id.likeapp_btn:
                // Tries the store app first; when no app handles that scheme,
                // ActivityNotFoundException falls through to opening a store web page in the
                // browser.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.teltario.ia.asusapp")).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LaunchBrowser.loadFromURL(this,
                            "https://play.google.com/store/apps/details?id=com" +
                            ".asus.ia.asusapp");
                }
                break;
            case R.id.login_btn:
                LoginActivity.start(this);
                break;
            case R.id.logout_btn:
                logoutDialog.show();
                break;
            case R.id.member_notification_switch:
                // The switch's current checked state is taken as the wanted value and sent to the
                // presenter; without a login only the prompt is shown.
                if (LoginState.isLoggedIn()) {
                    boolean desireStatus =
                            switches.memberSwitch.isChecked();
                    LogTool.logDebug(tag, "desireStatus: " +
                                                                   desireStatus);
                    presenter.setMemberNotification(desireStatus);
                } else {
                    loginPrompt.show();
                }
                break;
            case R.id.no_notify_layout:
                // Opens the system notification settings for this app; the extras carry the
                // package both under the older "app_package"/"app_uid" keys and under the provider
                // key read by newer Android versions.
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", this.getPackageName());
                intent.putExtra("app_uid", this.getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE",
                        this.getPackageName());
                startActivity(intent);
                break;
            case R.id.notification_switch:
                // Unlike the member switch this needs no login; the analytics event name and path
                // both end in On or Off, e.g. "Main/Setting/Notification/On".
                boolean desireStatus = switches.notificationSwitch.isChecked();
                LogTool.logDebug(tag, "desireStatus: " +
                            desireStatus);
                AnalyticsTracker.logEvent("Settings_Notification_clicked_button_" + (desireStatus ? "On" : "Off"),
                        "Main/Setting/Notification/" + (desireStatus ? "On" : "Off"));
                presenter.setNotification(desireStatus);
                break;
            case R.id.privacypolicy_btn:
                LaunchBrowser.loadFromURL(this, AppSettings.getPrivacyPolicyUrl());
                break;
            case R.id.selectcountry_btn:
                LangListActivity.start(this);
                break;
            case R.id.userterm_btn:
                LaunchBrowser.loadFromURL(this,
                        AppSettings.getUserTermUrl());
                break;
        }
    }

    @Override
    public void onContentChanged() {
        switches.findViews();
        // Runs after findViews, so the presenter's results land on views that already exist.
        presenter.loadSettings();
    }

    private ShortcutCreator shortcutCreator;

    public SettingActivity() {
        switches = new NotificationSwitches();
        presenter = new SettingPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setView(this);
        switches.bind(this);
        shortcutCreator = new ShortcutCreator(this);
        // Confirming logout logs the event and calls presenter.logout(); success arrives in
        // onLogoutSuccess, which returns to Home and finishes.
        logoutDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.logout_check)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsTracker.logEvent("Settings_Logout_clicked_text",
                                        "Main/Setting/Logout");
                                presenter.logout();
                            }
                        })
                .create();
        clearHistoryDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.lc_clear_his_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check, clearHistoryListener)
                .create();
        // Shown when the member switch is tapped while logged out.
        loginPrompt = new RequestLogin_alert(this);
        setContentView(R.layout.setting_activity);
    }

    @Override
    protected void onDestroy() {
        // Releases the switches before the presenter is detached and the activity is destroyed.
        switches.unbind();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this,"Settings");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the switches reflect changes made elsewhere, such
        // as in system settings.
        switches.refresh();
    }

    @Override
    protected void onStop() {
        // Dismisses both dialogs so neither stays attached to a window that is no longer visible;
        // the null checks cover a stop before onCreate built them.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        if (clearHistoryDialog != null) {
            clearHistoryDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing settings instance and clears the activities
        // above it; the screen is started for a result with request code 40.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 40);
    }
}
