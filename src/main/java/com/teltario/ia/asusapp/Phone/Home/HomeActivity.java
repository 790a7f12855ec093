/*
 * Runs the app's home screen: a ViewPager2 of tab pages built from a TabList and a TabLayout that
 * switches between them, with an app bar menu whose items depend on the current tab and the login
 * state. onCreate registers a broadcast receiver and sets the layout, and setContentView calls
 * onContentChanged, which builds the tab list, pager adapter and tabs. onPostCreate then handles
 * the launching intent, creates shortcuts, registers survey jobs and links tab clicks to pager
 * pages. Other screens reach Home through the static start helpers, whose "HomeTab" and "Goto"
 * extras handleIntent reads, or through notifyHomeEvent broadcasts that HomeReceiver turns into
 * page reloads, badge updates or a RefreshTask that fetches membership and benefits in the
 * background.
 */
package com.teltario.ia.asusapp.Phone.Home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.AppFlags;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.api.ApiClient;
import com.teltario.api.member.BenefitListRequest;
import core.base.app.api.member.LoginState;
import com.teltario.api.member.MembershipRequest;
import core.shared.app.consent.GdprConsent;
import core.base.app.settings.AppSettings;
import core.base.app.settings.AppSettingKeys;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.ExitAppNoneUIActivity;
import com.teltario.ia.asusapp.HideIcon.ShortcutCreator;
import com.teltario.ia.asusapp.LocalRemindNotification.Survey1DayJobService;
import com.teltario.ia.asusapp.LocalRemindNotification.Survey30DaysJobService;
import com.teltario.ia.asusapp.NetworkCheck.NetworkCheckService;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.Phone.GDPR.GDPRPrivacyPolicyActivity;
import com.teltario.ia.asusapp.Phone.Home.account.CircleFragment;
import com.teltario.ia.asusapp.Phone.Home.message.MsgCenterFragment;
import com.teltario.ia.asusapp.Phone.Home.tab.TabLayoutHelper;
import com.teltario.ia.asusapp.Phone.Home.tab.TabList;
import com.teltario.ia.asusapp.Phone.MarketEvent.History.MarketEventHistoryListActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberBarcodeActivity;
import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;
import com.teltario.ia.asusapp.Phone.Setting.SettingActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.google.android.material.tabs.TabLayout;

/**
 * Implementation of Home Activity.
 */
public class HomeActivity extends BaseAppbarActivity implements HomeView {
    /**
     * True from onStart until onStop. It is static, so when two Home instances overlap, the last
     * one to start or stop sets the value.
     */
    static public boolean isForeground = false;
    /** The theme of the app's screens that open over Home with an action bar (the in-app web page). */
    public static int themeResId = R.style.AppTheme;

    private final String tag = "HomeActivity";
    /**
     * Registered in onCreate and unregistered in onDestroy, so events arrive only while this Home
     * exists.
     */
    private final HomeReceiver receiver = new HomeReceiver();
    /**
     * Registered in onContentChanged and unregistered in onDestroy. Each page change sets the
     * toolbar title and rebuilds the menu, reloads the circle on the account page, clears the
     * message center selection when another page is shown, and logs the tab to analytics.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            setTitleRes(tabList.getItems().get(position).titleRes);

            // The menu items shown depend on the current page type (see onCreateOptionsMenu), so
            // the menu must be rebuilt here or it keeps showing the previous tab's items.
            invalidateOptionsMenu();

            super.onPageSelected(position);
            if (position == tabList.indexOf("ACCOUNT")) {
                Fragment fragment = homePagerAdapter.getFragment(position);
                // The instanceof check also returns false on null, so a page whose fragment is not
                // created yet is skipped.
                if (fragment instanceof CircleFragment) {
                    ((CircleFragment) fragment).reloadCircle();
                }
            }
            final int selectedTab = tabList.indexOf("MSG_CENTER");
            // Leaving the message center ends the selection mode that menu_selection turns on, so
            // the mode does not carry over when the user returns to that tab.
            if (position != selectedTab) {
                // Clear when unselected
                Fragment fragment = homePagerAdapter.getFragment(selectedTab);
                if (fragment instanceof MsgCenterFragment) {
                    ((MsgCenterFragment) fragment).clearSelection();
                }
            }

            logTabClick(position);
        }
    };

    /**
     * Set in onContentChanged. homePagerAdapter and tabLayout are set only when this list is not
     * empty.
     */
    private TabList tabList;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private HomePagerAdapter homePagerAdapter;
    private LoadingProgressDialog loadingDialog;

    /**
     * @param position  The position of the tab in homepage.
     * @return          Tab tag used in {@link AnalyticsTracker}.
     */
    private String getTabTag(int position) {
        // Maps the page type to the analytics screen name. For example, "MARKET_EVENT" gives
        // "WhatshotTab". An unknown type gives "", and so does any exception, such as a position
        // outside the list.
        try{
           switch (tabList.getItems().get(position).type){
              case "SERVICE": return "ServiceTab";
              case "MARKET_EVENT": return "WhatshotTab";
              case "ACCOUNT": return "AccountTab";
              case "MSG_CENTER": return "NotificationTab";
              case "STORE": return "StoreTab";
              default: return "";
           }
        } catch (Exception exception) {
           return "";
        }
    }

    /**
     * Returns the title resource of the page shown now, or 0 when the lookup throws (for example,
     * an empty tab list).
     */
    private int getCurrentTabId() {
        try {
            return tabList.getItems().get(viewPager.getCurrentItem()).titleRes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private boolean hasOneDaySurvey() {
        // Checks only that the key exists, not its value. markOneDaySurveyShown creates the key.
        return AppFlags.getPreferences().contains("has1DaySurvey");
    }


    private boolean hasThirtyDaysSurvey() {
        return AppFlags.getPreferences().contains("has30DaysSurvey");
    }

    /**
     * Acts only when the intent carries "HomeTab". It selects the page of that type, then, for
     * Goto "MsgDetail", opens the message details of senderId over Home. It is called with the
     * launch intent from onPostCreate and with later intents from onNewIntent.
     */
    private void handleIntent(Intent intent) {

        if (intent.getStringExtra("HomeTab") != null) {
            String tabtag = intent.getStringExtra("HomeTab");
            // setCurrentItem runs pageChangeCallback when the position changes, which sets the
            // title, the menu and the analytics screen for the new tab.
            viewPager.setCurrentItem(tabList.indexOf(tabtag));
            String goTo = intent.getStringExtra("Goto");
            if (goTo != null && !goTo.isEmpty()) {
                if (goTo.equals("MsgDetail")) {
                    MsgDetailListActivity.start(this, intent.getStringExtra("senderId"));
                }
            }
        }
    }

    /** The Home on screen, null when none (the mid tutorial tells it of a new account). */
    public static HomeActivity instance;

    // ===== Functions =====
    public static void launch(Activity activity) {
        // Same as start(activity).
        start(activity);
    }

    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP finishes every screen above an existing Home in the task instead of stacking a
        // second Home on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Tells Home of the event (one of HomeReceiver's), and opens Home unless a screen waits for the caller's result:
     * opening Home closes every screen above it, and the waiting one would never get the result.
     */
    public static void start(Activity activity, String event) {
        if (activity.getCallingActivity() == null) {
            start(activity);
        }
        // The event is broadcast even when Home is not opened. An existing Home gets it through
        // HomeReceiver.
        notifyHomeEvent(activity, event);
    }

    /** Home afresh, in a new task in place of every screen of the app. */
    public static void resetHome(Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void startLangChanged(Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Read only in onCreate on a fresh start, where it opens the privacy policy screen again
        // after a language change.
        intent.putExtra("LangChanged", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** From the registration reminder: Home on the service tab, where products are registered. */
    public static void startFromRegistrationReminder(Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // SINGLE_TOP with CLEAR_TOP hands the intent to an existing Home through onNewIntent,
        // where handleIntent switches the tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HomeTab", "SERVICE");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startAccountTab(Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("HomeTab", "ACCOUNT");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startMsgDetail(Activity activity, String senderId) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // Handled by handleIntent: it selects the message center tab, then opens the details of
        // senderId.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HomeTab", "MSG_CENTER");
        intent.putExtra("senderId", senderId);
        intent.putExtra("Goto", "MsgDetail");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Writes the flag on a worker thread so the main thread does not wait on storage. After that,
     * hasOneDaySurvey sees the key.
     */
    private void markOneDaySurveyShown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppFlags.setFlag("has1DaySurvey", true);
            }
        }).start();
    }

    private void markThirtyDaysSurveyShown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppFlags.setFlag("has30DaysSurvey", true);
            }
        }).start();
    }

    /**
     * setPackage limits delivery to this app. HomeReceiver acts only on the event names it lists
     * and ignores any other name.
     */
    public static void notifyHomeEvent(Context context, String eventName) {
        context.sendBroadcast(new Intent("HOME_BROADCAST_ACTION")
                .setPackage(context.getPackageName())
                .putExtra("event", eventName));
    }

    /**
     * event track for top tab bar
     */
    private void logTabClick(int position){
        try {
            switch (tabList.getItems().get(position).type) {
                case "SERVICE":
                    AnalyticsTracker.logEvent("ServiceTab_clicked", "ServiceTab");
                    AnalyticsTracker.setScreen(this, "ServiceTab");
                    break;
                case "MARKET_EVENT":
                    AnalyticsTracker.logEvent("WhatshotTab_clicked", "WhatshotTab");
                    AnalyticsTracker.setScreen(this, "WhatshotTab");
                    break;
                case "ACCOUNT":
                    AnalyticsTracker.logEvent("AccountTab_clicked", "AccountTab");
                    AnalyticsTracker.setScreen(this, "AccountTab");
                    break;
                case "MSG_CENTER":
                    AnalyticsTracker.logEvent("NotificationTab_clicked", "NotificationTab");
                    AnalyticsTracker.setScreen(this, "NotificationTab");
                    break;
                case "STORE":
                    AnalyticsTracker.logEvent("StoreTab_clicked", "StoreTab");
                    AnalyticsTracker.setScreen(this, "StoreTab");
                    break;
            }
        } catch (Exception exception){
        }
    }

    /**
     * Shown by onContentChanged when the tab list is empty. The dialog can't be dismissed. OK
     * waits 200 ms, then starts ExitAppNoneUIActivity.
     */
    private void showServerFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.server_return_fail);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A Handler built with no Looper uses the current thread's Looper. Click callbacks
                // run on the main thread, so the exit runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExitAppNoneUIActivity.start(HomeActivity.this);
                    }
                }, 200);
            }
        });
        builder.create().show();
    }

    /**
     * Shows the loading view, then fetches membership and then benefits off the main thread and
     * stores them in LoginState, then reloads the pages and the menu.
     */
    private class RefreshTask extends BackgroundTask<Void, Void> {
        @Override
        protected void onPreExecute() {
            componentManager.showLoading();
        }

        @Override
        protected Void doInBackground(Void request) {
            try {
                String memberId = LoginState.getMemberId();

                // Member card API
                MembershipRequest membershipRequest = new MembershipRequest(memberId);
                LoginState.getInstance().setMembership(ApiClient.getMembership(membershipRequest));

                // Benefits API
                BenefitListRequest benefitListRequest = new BenefitListRequest();
                LoginState.getInstance().setBenefits(ApiClient.getBenefits(benefitListRequest));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            componentManager.hideLoading();
            homePagerAdapter.reload();
            // The member card and refresh menu items depend on hasMemberCard, which the new
            // membership may change.
            invalidateOptionsMenu();
        }
    }

    /**
     * Receiver for events broadcast to {@link HomeActivity}.
     */
    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops null intents, other actions and intents with no event.
            if (intent == null || !("HOME_BROADCAST_ACTION".equals(intent.getAction()))) {
                return;
            }

            String event = intent.getStringExtra("event");
            if (event == null) {
                return;
            }
            switch (event) {
                // Reloads at once for the new state. When the user is now logged in, RefreshTask
                // fetches the member data and reloads again when it ends.
                case "login_status_changed":
                    homePagerAdapter.reload();
                    refreshMsgBadge();
                    invalidateOptionsMenu();
                    if (LoginState.isLoggedIn()) {
                        // The member's card, then the pages again.
                        new RefreshTask().execute();
                    }
                    break;
                case "msg_received":
                    refreshMsgBadge();
                    break;
                case "PRODUCT_REGISTERED":
                    homePagerAdapter.reload();
                    break;
                case "update_badge_count":
                    PushNotificationManager.getInstance(getAppInstance()).refreshBadgeCount();
                    updateRedDot();
                    break;
            }
        }
    }

    /**
     * Updates the tab's red dot, then reloads the message list if the message center fragment
     * exists.
     */
    private void refreshMsgBadge() {
        updateRedDot();

        MsgCenterFragment msgCenterFragment = (MsgCenterFragment) homePagerAdapter.getFragment(tabList.indexOf("MSG_CENTER"));
        if (msgCenterFragment != null) {
            msgCenterFragment.reloadMessages();
        }
    }

    private void updateRedDot() {
        // The dot follows PushNotificationManager.badgeCount: 3 gives VISIBLE, 0 gives GONE.
        final boolean enable = PushNotificationManager.badgeCount > 0;

        // tabLayout is still null when onContentChanged stopped on an empty tab list, so the dot
        // is skipped.
        if (this.tabLayout != null) {
            ImageView redDot = this.tabLayout.getTabAt(tabList.indexOf("MSG_CENTER")).
                    getCustomView().
                    findViewById(R.id.red_dot);
            redDot.setVisibility(enable == false ? View.GONE : View.VISIBLE);
        }
    }


    // ===== Implementation HomeView =====
    @Override
    public void showLoadingDialog() {
        // loadingDialog is created in onCreate, before the layout is set.
        loadingDialog.show();
    }

    // ===== Override Activity lifecycle =====
    @Override
    public void onBackPressed() {
        LogTool.log("HomeActivity", "onBackPressed", LogTool.InAndOut.In);

        // super.onBackPressed is not called, so Back runs initPhoneInit instead of finishing Home.
        initPhoneInit();

        LogTool.log("HomeActivity", "onBackPressed", LogTool.InAndOut.Out);
    }

    /**
     * setContentView in onCreate runs this, so the tabs exist before onPostCreate uses them. An
     * empty tab list shows the failure dialog and stops here, leaving the adapter, tabLayout and
     * page callback unset.
     */
    @Override
    public void onContentChanged() {
        // TabLayout setting
        this.viewPager = this.findViewById(R.id.pager);
        // Pages then change only through setCurrentItem: from tab clicks (onPostCreate) and from
        // handleIntent.
        this.viewPager.setUserInputEnabled(false); // Disable user scrolling

        tabList = new TabList(this);
        if (tabList.size() == 0) {
            showServerFailDialog();
            return;
        }

        homePagerAdapter = new HomePagerAdapter(this);
        homePagerAdapter.setTabList(tabList);

        this.viewPager.setAdapter(homePagerAdapter);
        // The offscreen limit equals the page count, so every page stays created and not only its
        // neighbours.
        this.viewPager.setOffscreenPageLimit( tabList.size());

        this.tabLayout = this.findViewById(R.id.tab);
        TabLayoutHelper.setupTabs( this.tabLayout, tabList);

        this.viewPager.registerOnPageChangeCallback(this.pageChangeCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log("HomeActivity", "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        // Set before anything else and cleared in onDestroy only when it still points here, so an
        // older Home being destroyed never clears a newer one.
        instance = this;

        // Setup loading dialog.
        this.loadingDialog = new LoadingProgressDialog(this);

        // Register receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED keeps other apps from sending this action to the receiver.
            this.registerReceiver(this.receiver, new IntentFilter("HOME_BROADCAST_ACTION"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, new IntentFilter("HOME_BROADCAST_ACTION"));
        }

        // Setup layout
        this.setContentView(R.layout.home_activity_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkCheckService.start(this);
        }

        // Skip the privacy policy check when restored from a saved state.
        if (savedInstanceState != null) return;

        // The privacy policy screen opens over Home when consent needs an update or after a
        // language change. It is skipped when the activity is restored from a saved state.
        if (GdprConsent.isUpdateRequired() || getIntent().getBooleanExtra("LangChanged", false)) {
            GDPRPrivacyPolicyActivity.start(this);
        }

        LogTool.log("HomeActivity", "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.appbar_menu, menu);

        if (menu != null) {
            MenuItem memberbarCodeMenuItem = menu.findItem(R.id.menu_membercard);
            // The member card item is shown only to a logged-in member who has a card.
            memberbarCodeMenuItem.setVisible(LoginState.isLoggedIn() && LoginState.getInstance().hasMemberCard());

            MenuItem historyMenuItem = menu.findItem(R.id.menu_history);
            // An empty tab list gives type "", which hides the history and selection items.
            String type = tabList.size() > 0 ? tabList.getItems().get(viewPager.getCurrentItem()).type : "";
            historyMenuItem.setVisible(type.equals("MARKET_EVENT"));

            menu.findItem(R.id.menu_selection).setVisible(type.equals("MSG_CENTER"));

            // Refresh visibility is set only for a member with a card. Otherwise the item keeps
            // the visibility from the menu resource.
            if (LoginState.isLoggedIn() && LoginState.getInstance().hasMemberCard()) {
                menu.findItem(R.id.menu_refresh).setVisible(type.equals("ACCOUNT"));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // viewPager is always found in onContentChanged, but the callback is registered only when
        // tabs exist. Unregistering a callback that was never added is harmless.
        if (this.viewPager != null) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        // Unregister receiver
        this.unregisterReceiver(this.receiver);
        // Clears instance only if no newer Home has replaced it.
        if (instance == this) instance = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Uses the new intent directly. Without a setIntent call, getIntent still returns the
        // launch intent.
        handleIntent(intent);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_membercard:
                if (LoginState.isLoggedIn()) {
                    AnalyticsTracker.logEvent("", "");
                    MemberBarcodeActivity.start(this);
                } else {
                    this.showLoadingDialog();
                }
                break;
            case R.id.menu_history:
                AnalyticsTracker.logEvent("WhatshotTab_History_clicked_button",
                        "WhatshotTab/EventList/History");
                MarketEventHistoryListActivity.start(this);
                break;
            case R.id.menu_selection:
                // Toggles selection mode in the message center fragment, if it exists.
                final int index = this.tabList.indexOf("MSG_CENTER");
                Fragment nowFragment = homePagerAdapter.getFragment(index);
                if (nowFragment instanceof MsgCenterFragment) {
                    ((MsgCenterFragment) nowFragment).toggleSelection();
                    break;
                }
                break;
            case R.id.menu_refresh:
                // Refetches membership and benefits, then reloads the pages.
                new RefreshTask().execute();
                break;
            case R.id.menu_setting:
                AnalyticsTracker.logEvent("Main_Setting_clicked_button", "Main/Setting");
                SettingActivity.start(this);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Handle Intent
        handleIntent(getIntent());

        // Create shortcuts
        final ShortcutCreator shortcutCreator = new ShortcutCreator(this);
        shortcutCreator.createShortcuts(this);

        // Register survey jobs
        if (!hasOneDaySurvey() && AppSettings.isEnabled(AppSettingKeys.SURVEY)) {
            Survey1DayJobService.register(this);
            this.markOneDaySurveyShown();
        }

        if (!hasThirtyDaysSurvey() && AppSettings.isEnabled(AppSettingKeys.SURVEY)) {
            Survey30DaysJobService.register(this);
            this.markThirtyDaysSurveyShown();
        }

        // Set toolbar title for the current tab
        this.setTitleRes(this.getCurrentTabId());

        // Set Tab
        if (this.tabList.size() > 0) {
            // Selects the tab of the current page before adding the listener. The listener then
            // moves the pager to each clicked tab without a smooth scroll.
            this.tabLayout.getTabAt(this.viewPager.getCurrentItem()).select();
            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition(), false);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the current tab's screen name to analytics, or "" for an unknown type.
        AnalyticsTracker.setScreen(this, getTabTag(this.viewPager.getCurrentItem()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;

        // On start should update MSG Badge
        this.updateRedDot();

        AnalyticsTracker.onActivityStart();
    }

    @Override
    protected void onStop() {
        isForeground = false;
        super.onStop();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Home is the root screen, so the toolbar shows no Up arrow.
        return false;
    }
}
