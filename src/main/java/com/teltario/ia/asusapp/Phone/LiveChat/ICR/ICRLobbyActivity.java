/*
 * Shows the top-level ICR categories from an "ivrInfo" JSON string extra and routes a tapped
 * category in one of two ways. A direct-chat category goes through the agreement dialog and a
 * login check. Any other category loads its node tree, which opens ICRDetailActivity when IVR is
 * enabled for it. onContentChanged binds the list, builds the menu, parses the categories into a
 * list that the click handler indexes by position, and only then attaches the click listener. The
 * menu bar is hidden, and region settings decide whether online chat or email is offered. The
 * activity is also the LiveChatView of its presenter.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatLobbyActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChtOutofServiceActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatPresenter;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatView;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.AgreementDialog;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.RegionChangeDialog;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import core.base.app.AppFlags;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.LocalizedText;
import core.base.app.api.member.LoginState;
import core.base.app.api.skill.ChannelSkillItem;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class ICRLobbyActivity extends BaseAppbarActivity implements LiveChatView {

    /**
     * Log tag used by LogTool in onCreate, parseChildNodes and showGreeting.
     */
    private final String tag = "ICRLobbyActivity";

    private ListView listView;

    private RelativeLayout progressLayout;
    private TextView greetingView;
    private IcrMenuView menuHelper;

    /**
     * Cleared and refilled by loadIvrInfo. Its size decides between the error and empty views and
     * whether Back may close the menu.
     */
    private ArrayList<IcrCategory> categories = new ArrayList<>();

    private IcrCategoryAdapter categoryAdapter = new IcrCategoryAdapter();

    /**
     * Starts the lobby without the "ivrInfo" extra that loadIvrInfo reads.
     */
    public static void startLobby(FragmentActivity fa) {

        Intent intent = new Intent(fa, ICRLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fa.startActivity(intent);
    }

    /**
     * One IcrCategory per array element in array order. A malformed element throws JSONException
     * to loadIvrInfo.
     */
    private ArrayList<IcrCategory> parseChildNodes(JSONArray childNodes) throws JSONException {
        LogTool.log(tag, "getListFromChildNodes", LogTool.InAndOut.In);
        ArrayList<IcrCategory> tmpList = new ArrayList<IcrCategory>();
        IcrCategory category;

        for (int i = 0; i < childNodes.length(); i++) {
            category = new IcrCategory(childNodes.getJSONObject(i));
            tmpList.add(category);
        }
        LogTool.logExit(tag, "getListFromChildNodes");
        return tmpList;
    }

    /**
     * Any failure ends in updateEmptyState. A failed parse leaves categories empty, so the empty
     * view shows. A failure in showGreeting after categories were filled shows the error view
     * instead.
     */
    private void loadIvrInfo() {
        try {
            JSONObject nodeInfo = new JSONObject(getIntent().getStringExtra("ivrInfo"));
            JSONArray childNodes = nodeInfo.getJSONArray("childNodes");

            categories.clear();
            categories.addAll(parseChildNodes(childNodes));
            categoryAdapter.setItems(categories);

            showGreeting(nodeInfo.optString("greetingWords"));

        } catch (Exception e) {
            e.printStackTrace();
            updateEmptyState();
        }
    }

    /**
     * The Gson JsonObject is serialised to JSON text and parsed back with org.json in loadIvrInfo.
     */
    public static void startLobbyWithIvr(FragmentActivity fa, JsonObject ivrInfo) {
        Intent intent = new Intent(fa, ICRLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ivrInfo", ivrInfo.toString());
        fa.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.phone_home_livechat;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The menu is closed only when categories exist, so an empty-state menu stays up and Back
        // moves on. Hiding the overlay does not cancel the pending category load here.
        if (menuHelper != null && menuHelper.isShowing() && categories.size() > 0)
            hideMenu();
        else if (progressLayout.getVisibility() == View.VISIBLE)
            progressLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    private void hideMenu() {
        menuHelper.hide();
    }

    @Override
    public void onContentChanged() {
        // setupMenu runs before loadIvrInfo because updateEmptyState needs menuHelper. The click
        // listener is attached only after categories are loaded.
        progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
        greetingView = (TextView) findViewById(R.id.icr_greeting);
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(categoryAdapter);

        setupMenu();

        loadIvrInfo();
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Maps a category key to an analytics label by suffix, with the first match winning: a key
        // ending in "MotherBoard" gives "MotherBoard", and an unmatched key gives "Others".
        private String getCategoryName(String key) {
            String name;

            if (key.endsWith("Desktop"))
                name = "Desktop";
            else if (key.endsWith("Phone"))
                name = "Phone";
            else if (key.endsWith("Pad"))
                name = "Pad";
            else if (key.endsWith("Notebook"))
                name = "Notebook";
            else if (key.endsWith("Network"))
                name = "Network";
            else if (key.endsWith("MotherBoard"))
                name = "MotherBoard";
            else if (key.endsWith("Wearable"))
                name = "Wearable";
            else if (key.endsWith("SmartHome"))
                name = "SmartHome";
            else if (key.endsWith("Monitor"))
                name = "Monitor";
            else if (key.endsWith("Server"))
                name = "Server";
            else if (key.endsWith("Service"))
                name = "Service";
            else if (key.endsWith("AllInOne"))
                name = "AllInOne";
            else if (key.endsWith("Zenbo"))
                name = "Zenbo";
            else
                name = "Others";

            return name;
        }

        IcrNodeCallback nodeCallback = new IcrNodeCallback() {
            // The argument is the whole loaded object, and the flag is read from
            // ivrInfo.nodeInfo.enabledIVR. Any missing key is caught and counts as disabled.
            private boolean isIvrEnabled(JSONObject nodeInfo) {
                boolean enabled = false;

                try {
                    enabled = nodeInfo.getJSONObject("ivrInfo").getJSONObject("nodeInfo").getString("enabledIVR").equals("Y");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return enabled;
            }

            @Override
            public void onLoadStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadResult(JSONObject nodeInfo) {
                // When IVR is enabled, the detail page opens and the overlay hides 1000 ms later.
                // Otherwise the overlay hides at once, and because categories is non-empty at this
                // point, updateEmptyState shows the error view.
                if (isIvrEnabled(nodeInfo)) {
                    ICRDetailActivity.start(ICRLobbyActivity.this, nodeInfo);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }, 1000);

                } else {
                    progressLayout.setVisibility(View.GONE);
                    updateEmptyState();
                }
            }
        };

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes categories, so that list must match the order in which the
            // adapter shows items.
            IcrCategory category = categories.get(position);

            // Analytics Tracking
            AnalyticsTracker.trackEvent("OnlineChat_Category_selected_category", "ServiceTab/OnlineChat/" + getCategoryName(category.categoryKey));

            // A direct-chat category skips the tree and offers chat through its url. Any other
            // category is loaded by nodeId through the repository, with nodeCallback handling the
            // result.
            if (category.directChat)
                new AgreementDialog(ICRLobbyActivity.this, new ICRLobbyAgreementListener(category.url)).show();
            else
                IcrRepository.getInstance().loadCategory(category.nodeId, nodeCallback);
        }

        class ICRLobbyAgreementListener implements DialogInterface.OnClickListener {

            private String url;

            ICRLobbyAgreementListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Analytics Tracking
                AnalyticsTracker.trackEvent("OnlineChat_Agreement_OK_clicked_button", "ServiceTab/OnlineChat/Agreement/OK");
                if (LoginState.isLoggedIn()) {
                    // The category's url is passed as the argument to enterLiveChat.
                    liveChatPresenter.enterLiveChat(url);
                } else {
                    LoginActivity.start(ICRLobbyActivity.this);
                }
            }
        }
    };

    /**
     * Unlike the detail screen, the menu bar is hidden here. The region check shows exactly one of
     * the online-chat and email buttons.
     */
    private void setupMenu() {
        menuHelper = new IcrMenuView(this);
        menuHelper.attachTo(listView);
        menuHelper.setBarVisibility(View.GONE);

        menuHelper.getOnlineCsButton().setVisibility(AppSettings.isAsusRegion() ? View.VISIBLE : View.GONE);
        menuHelper.getOnlineCsButton().setOnClickListener(menuLoginListener);

        menuHelper.getEmailButton().setVisibility(!AppSettings.isAsusRegion() ? View.VISIBLE : View.GONE);
        menuHelper.getEmailButton().setOnClickListener(emailUsListener);

        menuHelper.getMenuButton().setOnClickListener(menuBackListener);
    }

    /**
     * Shows the error view when categories exist and the empty view when none do.
     */
    private void updateEmptyState() {
        if (categories.size() > 0)
            menuHelper.showError();
        else
            menuHelper.showEmpty();
    }

    //// Friendly welcome implementation ////////////////////////////
    private void showGreeting(String greeting) {
        LogTool.log(tag, "startAnimForGreetingWords", LogTool.InAndOut.In);

        // greetingWords comes through optString, so it is "" when absent.
        greetingView.setText(LocalizedText.toDisplayText(greeting));

        LogTool.log(tag, "startAnimForGreetingWords", LogTool.InAndOut.Out);
    }

    ///////// Menu button implementation //////
    private View.OnClickListener menuBackListener = new View.OnClickListener() {
        // Only closes an open menu and does not finish the activity.
        @Override
        public void onClick(View v) {
            if (menuHelper != null && menuHelper.isShowing()) {
                hideMenu();
            }

        }
    };

    /// Online CS implementation//////////////////////
    private View.OnClickListener menuLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With region chat enabled, chat starts directly with no agreement dialog. Otherwise
            // the agreement dialog is shown, and confirming it requires a login before default
            // chat is entered.
            if (AppFlags.isRegionChatEnabled()) {
                liveChatPresenter.enterRegionLiveChat();
            } else {
                new AgreementDialog(ICRLobbyActivity.this, new ICRLobbyRegionAgreementListener()).show();
            }
        }

        class ICRLobbyRegionAgreementListener implements DialogInterface.OnClickListener {

            ICRLobbyRegionAgreementListener() {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LoginState.isLoggedIn()) {
                    liveChatPresenter.enterDefaultLiveChat();
                } else {
                    LoginActivity.start(ICRLobbyActivity.this);
                }
            }
        }
    };

    // email us  ///////////////////////
    private View.OnClickListener emailUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the plain support URL with no campaign tag, then finishes.
            LaunchBrowser.loadFromURL(getActivity(), AppSettings.getSupportUrl());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // The presenter is attached before setContentView, so its callbacks are wired before
        // onContentChanged loads the categories.
        liveChatPresenter.attachView(this);
        setContentView(R.layout.icr_lobby_activity);
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        // Only detaches the presenter; the IcrRepository state is not cleared here.
        liveChatPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics Tracking
        AnalyticsTracker.trackScreen(ICRLobbyActivity.this, "ServiceTab-OnlineChat");
    }

    /// LiveChat Service role implementation: /////////////////////

    private LiveChatPresenter liveChatPresenter = new LiveChatPresenter();

    @Override
    public void onNoLiveChatInOtherRegion() {
        // A single-button notice; confirming only closes it.
        new AlertDialog.Builder(this)
                .setMessage(com.teltario.ia.asusapp.R.string.lc_warn_no_lc_diff_region)
                .setPositiveButton(com.teltario.ia.asusapp.R.string.check, null)
                .create()
                .show();
    }

    @Override
    public void onOpenLobby() {
        openLiveChatLobby(AppSettings.getLocale());
    }

    private void openLiveChatLobby(Locale assignLocale) {
        LiveChatLobbyActivity.launchWithLanguage(ICRLobbyActivity.this, assignLocale);
    }

    @Override
    public void onLiveChatInSameRegion(final Locale removeLocale) {
        // Confirming opens the lobby with removeLocale; cancelling does nothing.
        new AlertDialog.Builder(this)
                .setMessage(R.string.lc_warn_with_lc_same_region)
                .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLiveChatLobby(removeLocale);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onRegionChanged(Locale removeLocale, Locale assignLocale) {
        // The locale chosen in the dialog arrives as the message's obj and shadows the
        // assignLocale parameter.
        new RegionChangeDialog(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Locale assignLocale = (Locale) msg.obj;
                openLiveChatLobby(assignLocale);
            }
        }, removeLocale, assignLocale).show();
    }

    @Override
    public void showOutOfServiceDialog() {
        // out_of_service is a format string that receives the live-chat title.
        DialogUtil.showMessageDialog(this, String.format(getString(R.string.out_of_service),
                getString(R.string.phone_home_livechat)));
    }

    @Override
    public void showOutOfServicePage(String serviceTime) {
        LiveChtOutofServiceActivity.launch(this, serviceTime);
    }

    @Override
    public void onEnterChatRoom(ChannelSkillItem item, String greeting) {
        // The chat room always opens in the app's configured locale.
        LiveChatRoomActivity.startLiveChat(this, item, greeting, AppSettings.getLocale());
    }

    @Override
    public void onError() {
        DialogUtil.showErrorDialog(this);
    }

    @Override
    public void showLoadingView() {
        // The global loading dialog, separate from the progressLayout overlay.
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.dismissLoading();
    }

    ///////////////////////////////////////////////////////
}
