/*
 * Shows the language list in the settings tab and applies the language the user picks. A row click
 * starts a background thread that registers notifications for the new language, clears the
 * notification lists and badge, stores the new language in global state and empties cached data.
 * Back on the UI thread it then moves the check mark, switches the app locale, rebuilds the home
 * and settings tabs and sets the layout direction. On failure it registers notifications again
 * with the language held in the global, puts the check mark back and shows a connection toast. All
 * shared state sits in static MyGlobalVars fields, including the main activity.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneSettingActivity;
import com.teltario.ia.asusapp.home.LiveChat.Pad_Lobby;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageSettingFrag extends TabGroupChildActivity {
    private LoadingProgressDialog loadingDialog;
    private TabGroupActivity parentActivity;

    private LanguageAdapter adapter;
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    /**
     * Set to true once notifications are registered for the clicked language, so the failure path
     * knows whether it must register them again.
     */
    private Boolean isNotifyUpdated = false;

    private final String className = LanguageSettingFrag.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        setContentView(R.layout.language_setting);

        findview();

        ((MyGlobalVars) getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);

        ((MyGlobalVars) this.getApplicationContext()).setGATrack("User Location");

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    private void findview() {
        LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.In);
        // The parent tab group supplies the resources, window metrics and context for the dialog,
        // adapter and toasts; the cast throws if this activity is not hosted in a
        // TabGroupActivity.
        parentActivity = (TabGroupActivity) this.getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        ListView lv = (ListView) findViewById(R.id.languagelv);

        // The adapter is fed this same array, and its positions are the language indices that end
        // up in MyGlobalVars.language.
        String[] language_string = parentActivity.getResources().getStringArray(R.array.language_table);

        for (int i = 0; i < language_string.length; i++) {
            HashMap<String, String> _params = new HashMap<String, String>();
            _params.put("title", language_string[i]);
            if (i == MyGlobalVars.language) {
                _params.put("isCheck", "1");
            } else {
                _params.put("isCheck", "0");
            }
            listData.add(_params);
        }

        DisplayMetrics dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        // MyGlobalVars.language is passed as the resource argument, which the adapter keeps as its
        // starting checked position.
        adapter = new LanguageAdapter(parentActivity, MyGlobalVars.language, language_string,density);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Notification and global-state work runs off the UI thread, and every view change
                // is posted back with runOnUiThread.
                Thread notifyThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            MyGlobalVars.notify_style = NotifyClass
                                    .checkNotifyScheme(MyGlobalVars.mMain
                                            .getApplicationContext());
                            // Registers notifications for the clicked position with the logged-in
                            // user's Cus_id and Ticket; if this throws, isNotifyUpdated stays
                            // false and the failure path skips registering again.
                            NotifyClass.update(MyGlobalVars.mMain,
                                    MyGlobalVars.mMain.getApplicationContext(),
                                    MyGlobalVars.loginData.get("Cus_id"),
                                    MyGlobalVars.loginData.get("Ticket"),
                                    position);
                            isNotifyUpdated = true;
                            MyGlobalVars.mMain.delMCSenderList();
                            MyGlobalVars.mMain.delMCAllMessageList();

                            // The badge is zeroed, getSenderListAndLatestMessage runs, and the
                            // badge is then set from whatever notify_unread holds afterwards.
                            NotifyClass.setBadge(MyGlobalVars.mMain, 0);
                            NotifyClass.getSenderListAndLatestMessage();
                            NotifyClass.setBadge(MyGlobalVars.mMain, MyGlobalVars.notify_unread);

                            // The global language changes only after notification registration has
                            // succeeded, and saveLanguage stores it through the main activity;
                            // updateLocale later reads this global, not its own parameter.
                            MyGlobalVars.liveChatInfo = null;
                            MyGlobalVars.language = position;
                            MyGlobalVars.mMain.saveLanguage(MyGlobalVars.language);

                            // The cached globals are emptied before the posted UI work, so none of
                            // their earlier contents are left when updateLocale restarts the home
                            // and settings tabs.
                            clearData();
                            // UI work is skipped only when the parent activity is finishing.
                            // The loading dialog is not dismissed from this path in that case.
                            if (!parentActivity.isFinishing()) {

                                parentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // This dismiss always follows the show at the end of the
                                        // click handler: runOnUiThread called from a worker thread
                                        // posts to the UI queue, and that queue runs only after
                                        // the click handler returns.
                                        loadingDialog.dismiss();

                                        NotifyClass.removeNotification(
                                                MyGlobalVars.mMain,
                                                MyGlobalVars.Notify_message);

                                        // The check mark moves to the new row before the locale
                                        // changes and the tabs are rebuilt.
                                        adapter.setIndex(position);

                                        updateLocale(position);

                                        resetApp();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.FunctionException(className, "findview", e,0);
                            // Register notifications again with the previous language
                            if (isNotifyUpdated) {
                                try {
                                    // If the failure came before the global language was
                                    // reassigned, this registers the language selected before the
                                    // click; if it came later, it registers the new one.
                                    MyGlobalVars.notify_style = NotifyClass
                                            .checkNotifyScheme(MyGlobalVars.mMain
                                                    .getApplicationContext());
                                    NotifyClass
                                            .update(MyGlobalVars.mMain,
                                                    MyGlobalVars.mMain
                                                            .getApplicationContext(),
                                                    MyGlobalVars.loginData
                                                            .get("Cus_id"),
                                                    MyGlobalVars.loginData
                                                            .get("Ticket"),
                                                    MyGlobalVars.language);
                                    isNotifyUpdated = false;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    LogTool.FunctionException(className, "findview", e1,1);
                                }
                            }
                            // Restores the badge from notify_unread, dismisses the dialog and
                            // moves the check mark back to the global language, which is the
                            // previous choice whenever the failure came before its reassignment.
                            if (!parentActivity.isFinishing()) {
                                parentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        NotifyClass
                                                .setBadge(
                                                        MyGlobalVars.mMain,
                                                        MyGlobalVars.notify_unread);

                                        loadingDialog.dismiss();
                                        adapter.setIndex(MyGlobalVars.language);
                                        Toast.makeText(parentActivity,
                                                        parentActivity.getResources().getString(R.string.check_connection),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                            e.printStackTrace();
                            LogTool.FunctionException(className, "findview", e,2);
                        }

                    }
                });
                notifyThread.start();

                // Shown after the thread starts; it stays up until one of the posted UI runnables
                // dismisses it.
                loadingDialog.show();
            }
        });

        LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.Out);
    }

    /**
     * Drops the main activity's plogin reference and replaces each cached global collection with a
     * new empty one, so none of these fields still point at contents loaded before the switch.
     */
    private void clearData() {
        LogTool.FunctionInAndOut(className, "clearData", LogTool.InAndOut.In);
        MyGlobalVars.mMain.plogin = null;
        MyGlobalVars.productsMain = new ArrayList<>();
        MyGlobalVars.HotProductNodeArray = new ArrayList<>();
        MyGlobalVars.serviceCenterData = new ArrayList<>();
        MyGlobalVars.HotProduct = new ArrayList<>();
        MyGlobalVars.educationCode = new HashMap<>();
        MyGlobalVars.professionCode = new HashMap<>();
        MyGlobalVars.video = new ArrayList<>();
        MyGlobalVars.indexNewsData = new ArrayList<>();

        LogTool.FunctionInAndOut(className, "clearData", LogTool.InAndOut.Out);
    }

    /**
     * Mirrors the window for right-to-left languages as CountryUtility.ifRTL judges the global
     * index; setLayoutDirection exists only from API 17, so older devices keep their current
     * direction.
     */
    private void resetApp() {
        LogTool.FunctionInAndOut(className, "resetApp", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (CountryUtility.ifRTL(MyGlobalVars.language)) {
                MyGlobalVars.mMain.getWindow().getDecorView()
                        .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                MyGlobalVars.mMain.getWindow().getDecorView()
                        .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        LogTool.FunctionInAndOut(className, "resetApp", LogTool.InAndOut.Out);
    }

    /**
     * Applies the global language by setting the default Locale and the main activity's resource
     * configuration and refreshing the action bar subtitle and menu. It then rebuilds either the
     * portrait tab set or the other tab set, depending on MyGlobalVars.ifPortrait.
     */
    public void updateLocale(int index) {
        LogTool.FunctionInAndOut(className, "updateLocale", LogTool.InAndOut.In);

        if (MyGlobalVars.mMain != null) {
            Locale setlocale = CountryUtility.returnLocale(MyGlobalVars.language);
            Locale.setDefault(setlocale);
            Configuration sysconfig = new Configuration();
            sysconfig.locale = setlocale;
            // Null display metrics keep the current metrics while the locale is swapped, so
            // strings read from these resources afterwards come from the new language.
            MyGlobalVars.mMain.getResources().updateConfiguration(sysconfig, null);

            // The subtitle is read again after the configuration change so the login string
            // appears in the new language; a logged-in user sees their NickName instead.
            if (!MyGlobalVars.checkLogin) {
                MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.mMain
                        .getResources().getString(R.string.login));
            } else {
                MyGlobalVars.mMain
                        .actionBar
                        .setSubtitle(MyGlobalVars.loginData.get("NickName"));
            }

            MyGlobalVars.mMain.invalidateOptionsMenu();

            if (MyGlobalVars.ifPortrait) {
                // A stack size above 2 gets one back press before the tab is cut back to its first
                // child and HomeMainActivity is started there again.
                if (MyGlobalVars.tabphoneHome.midlist_size() > 2) {
                    MyGlobalVars.tabphoneHome.onBackPressed();
                }

                if (MyGlobalVars.tabphoneSearch != null
                        && MyGlobalVars.tabphoneSearch.midlist_size() > 2) {
                    MyGlobalVars.tabphoneSearch.onBackPressed();
                }

                MyGlobalVars.tabphoneHome.finishChooseChild(0);

                Intent intent = new Intent();
                intent.setClass(MyGlobalVars.tabphoneHome, HomeMainActivity.class);
                MyGlobalVars.tabphoneHome.startChildActivity(
                        HomeMainActivity.class.toString(), intent);

                // The setting tab is rebuilt the same way, on its own first page, only when it exists.
                if (MyGlobalVars.tabphonePlus != null) {
                    Intent intent_setting = new Intent();
                    intent_setting.setClass(MyGlobalVars.tabphonePlus,
                            TabPhoneSettingActivity.class);
                    MyGlobalVars.tabphonePlus.finishChooseChild(0);
                    MyGlobalVars.tabphonePlus.startChildActivity(
                            TabPhoneSettingActivity.class.toString(), intent_setting);
                }

                // The main tab host is forced to tab 3 after the rebuild, and is touched only when
                // another tab is current.
                if (MyGlobalVars.mMain.MainTabHost.getCurrentTab() != 3) {
                    MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
                }

                // If the live chat tab holds a LiveChatActivity registered under its class name,
                // that activity is restarted; a missing tab or activity is skipped.
                if (MyGlobalVars.tabPhoneLiveChat != null) {
                    LiveChatActivity lca = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
                            .getLocalActivityManager().getActivity(
                                    LiveChatActivity.class.toString());

                    if (lca != null) {
                        lca.RestartActivity();
                    }

                }
            } else {
                // The non-portrait tabs follow the same pattern with the home package's
                // HomeMainActivity: one back press when the stack size is above 2, then a reset to
                // the first child and a fresh start.
                if (MyGlobalVars.tabHomeActivity.midlist_size() > 2) {
                    MyGlobalVars.tabHomeActivity.onBackPressed();
                }

                if (MyGlobalVars.tabSearchActivity != null
                        && MyGlobalVars.tabSearchActivity.midlist_size() > 2) {
                    MyGlobalVars.tabSearchActivity.onBackPressed();
                }

                MyGlobalVars.tabHomeActivity.finishChooseChild(0);

                Intent intent = new Intent();
                intent.setClass(MyGlobalVars.tabHomeActivity,
                        com.teltario.ia.asusapp.home.HomeMainActivity.class);
                MyGlobalVars.tabHomeActivity.startChildActivity(
                        com.teltario.ia.asusapp.home.HomeMainActivity.class
                                .toString(), intent);

                if (MyGlobalVars.tabphonePlus != null) {
                    Intent intent_setting = new Intent();
                    intent_setting.setClass(MyGlobalVars.tabphonePlus,
                            TabPhoneSettingActivity.class);
                    MyGlobalVars.tabphonePlus.finishChooseChild(0);
                    MyGlobalVars.tabphonePlus.startChildActivity(
                            TabPhoneSettingActivity.class.toString(), intent_setting);
                }

                if (MyGlobalVars.mMain.MainTabHost.getCurrentTab() != 3) {
                    MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
                }

                // In the non-portrait layout the Pad_Lobby client is disconnected instead of
                // restarted, and only when that lobby is registered.
                if (MyGlobalVars.tabPadLiveChat != null) {
                    Pad_Lobby pad_Lobby = (Pad_Lobby) MyGlobalVars.tabPadLiveChat
                            .getLocalActivityManager().getActivity(
                                    Pad_Lobby.class.toString());
                    if (pad_Lobby != null) {
                        pad_Lobby.clientDisconnect();
                    }
                }
            }
        } else {
            Thread th = new Thread(new Runnable() {
                public void run() {
                    MyGlobalVars.mMain.saveLanguage(MyGlobalVars.language);
                }
            });
            th.start();
        }
        LogTool.FunctionInAndOut(className, "updateLocale", LogTool.InAndOut.Out);
    }

    /**
     * Each time this screen returns it hides the action bar buttons, rebuilds the menu, sets the
     * title to the settings tab name and clears any subtitle, including one left by updateLocale.
     */
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        if (MyGlobalVars.mMain != null) {
            MyGlobalVars.mMain.hideAllBtnOnActionBar();
            MyGlobalVars.mMain.invalidateOptionsMenu();

            MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
                    .getString(R.string.phone_maintab_setting));
            MyGlobalVars.mMain.actionBar.setSubtitle(null);

        }
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }
}
