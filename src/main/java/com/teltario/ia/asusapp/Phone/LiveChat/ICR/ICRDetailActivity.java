/*
 * Shows one level of an ICR question tree for a product line and lets the user pick a child node,
 * contact online chat or email support, or leave through the menu button. The product-line JSON
 * arrives as a string extra from start() and is read in onContentChanged by loadProductLine. Every
 * level that is shown passes through applyIvrInfo, which refills the adapter, sets the greeting
 * and records the level in the IcrRepository singleton as both current node and history. A tapped
 * node either reuses a cached level or is loaded through IcrRepository; the shared load callback
 * then opens ICRAnswerActivity or shows the next level. The activity also serves as the
 * LiveChatView of a LiveChatPresenter, attached in onCreate and detached in onDestroy.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.teltario.ia.asusapp.util.ItemClickHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import core.base.app.AppFlags;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.LocalizedText;
import core.base.app.api.member.LoginState;
import core.base.app.api.skill.ChannelSkillItem;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class ICRDetailActivity extends BaseAppbarActivity implements LiveChatView {
    /**
     * Log tag that showGreeting passes to LogTool.
     */
    private final String tag = "ICRDetailActivity";

    /**
     * Set once, from ivrInfo.nodeInfo.serviceGroup of the starting product line, and never changed
     * by later levels; optString makes it "" when the key is absent. getServiceCode derives the
     * chat service code from it.
     */
    private String serviceGroup;
    private RecyclerView recyclerView;
    private RelativeLayout progressLayout;

    private TextView greetingView;
    private IcrMenuView menuHelper;

    /**
     * Built at field initialisation, so it exists before onContentChanged binds it to the
     * RecyclerView.
     */
    private IcrAdapter adapter = new IcrAdapter();

    private final ItemClickHelper.OnItemClickListener recyclerClickListener
            = new ItemClickHelper.OnItemClickListener() {

        // One callback shared by every item tap. onLoadStart raises the progress overlay, and each
        // branch of onLoadResult is responsible for lowering it again.
        private IcrLoadCallback loadCallback = new IcrLoadCallback() {
            @Override
            public void onLoadStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            // 2: open the answer page, 3: show the loaded child nodes, anything else: error
            @Override
            public void onLoadResult(int resultCode, JSONObject json) {
                switch (resultCode) {
                    case 2:
                        try {
                            // The answer node becomes the current node but is not added to
                            // history, since only applyIvrInfo does that; Back here therefore
                            // walks this screen's own level history.
                            IcrRepository.getInstance().setCurrentNode(json);
                            ICRAnswerActivity.launch(ICRDetailActivity.this, json);
                            // The overlay stays up for 300 ms after the answer page is launched.
                            // The no-argument Handler binds to the calling thread's looper, so
                            // this branch must run on a looper thread such as the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            }, 300);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError();
                        }
                        break;

                    case 3:
                        try {
                            applyIvrInfo(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError();
                        }
                        // Runs after the try, so the overlay hides whether or not the new level
                        // could be applied.
                        progressLayout.setVisibility(View.GONE);
                        break;

                    default:
                        showError();
                        progressLayout.setVisibility(View.GONE);
                        break;
                }

            }
        };

        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
            // Analytics Tracking
            AnalyticsTracker.trackEvent("OnlineChat_ICR_selected_answer", "ServiceTab/OnlineChat/ICR");

            try {
                // The position indexes the adapter's current items, so it must refer to the level
                // that is displayed now.
                IcrNode node = adapter.getItems().get(position);
                // A cache hit applies the stored JSON synchronously, without the overlay, and
                // marks the node visited. A miss goes asynchronously through loadCallback.
                // Exceptions here are only printed, so a cached level that fails to parse leaves
                // the list as it was and shows no error.
                if (IcrRepository.getInstance().isCached(node.nodeId)) {
                    applyIvrInfo(IcrRepository.getInstance().getCached(node.nodeId));
                    IcrRepository.getInstance().markVisited(node);
                } else {
                    IcrRepository.getInstance().loadChildNodes(node, loadCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds one IcrNode per array element in array order. An empty array gives an empty list, and
     * a malformed element throws JSONException to the caller.
     */
    private ArrayList<IcrNode> parseChildNodes(JSONArray childNodes) throws JSONException {
        ArrayList<IcrNode> list = new ArrayList<>();

        IcrNode node;
        for (int i = 0; i < childNodes.length(); i++) {
            node = new IcrNode(childNodes.getJSONObject(i));
            list.add(node);
        }

        return list;
    }

    /**
     * A missing extras bundle, unparsable JSON or a missing ivrInfo/nodeInfo path throws inside
     * the try and ends in showError. When the path is present, serviceGroup is assigned before
     * applyIvrInfo runs.
     */
    private void loadProductLine() {
        try {
            JSONObject pl = new JSONObject(getIntent().getExtras().getString("productLineObj"));
            serviceGroup = pl.getJSONObject("ivrInfo").getJSONObject("nodeInfo").optString("serviceGroup");
            applyIvrInfo(pl);
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * The product line travels as its JSON text under "productLineObj", which loadProductLine
     * parses back. CLEAR_TOP with SINGLE_TOP reuses an existing instance and clears the activities
     * above it, and NO_ANIMATION suppresses the transition.
     */
    public static void start(FragmentActivity ctx, JSONObject productLine) {
        Intent intent = new Intent(ctx, ICRDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("productLineObj", productLine.toString());
        ctx.startActivity(intent);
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
        // Back is handled in priority order: close the open menu, then cancel a pending load, then
        // step back one level in history, and only then leave the activity.
        if (menuHelper != null && menuHelper.isShowing())
            hideMenu();
        else if (progressLayout.getVisibility() == View.VISIBLE) {
            // Asks the repository to drop the pending child load and hides the overlay at once.
            IcrRepository.getInstance().cancelLoading();
            progressLayout.setVisibility(View.GONE);
        } else {
            if (IcrRepository.getInstance().hasHistory()) {
                try {
                    // The popped level goes through applyIvrInfo, which records it as current and
                    // pushes it onto history again.
                    applyIvrInfo(IcrRepository.getInstance().popHistory());
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }
            } else
                super.onBackPressed();
        }

    }

    private void hideMenu() {
        menuHelper.hide();
    }

    /**
     * setContentView in onCreate triggers this, so all view lookups happen here. setupMenu must
     * come before loadProductLine because applyIvrInfo toggles the menu's buttons and showError
     * uses menuHelper.
     */
    @Override
    public void onContentChanged() {
        progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
        greetingView = (TextView) findViewById(R.id.icr_greeting);

        // The layout must give icr_talking_img an AnimationDrawable background; any other drawable
        // type makes this cast throw.
        AnimationDrawable rocketAnimation = (AnimationDrawable) findViewById(R.id.icr_talking_img).getBackground();
        rocketAnimation.start();

        recyclerView = (RecyclerView) findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        setupMenu();
        recyclerView.setAdapter(adapter);
        ItemClickHelper.addTo(recyclerView).setOnItemClickListener(recyclerClickListener);

        loadProductLine();
    }

    private void setupMenu() {
        menuHelper = new IcrMenuView(this);
        menuHelper.attachTo(recyclerView);
        menuHelper.setBarVisibility(View.VISIBLE);

        menuHelper.getOnlineCsButton().setOnClickListener(onlineCsListener);
        // The online-chat and main-menu labels come from the IcrManager singleton, while the email
        // label is a local string resource.
        menuHelper.getOnlineCsText().setText(IcrManager.getInstance().getOnlineCsText());

        menuHelper.getEmailButton().setOnClickListener(emailUsListener);
        menuHelper.getEmailText().setText(getString(R.string.phone_home_support));

        menuHelper.getMenuButton().setOnClickListener(menuListener);
        menuHelper.getMenuText().setText(IcrManager.getInstance().getMainMenuText());
    }

    private void showError() {
        menuHelper.showError();
    }

    /**
     * Needs ivrInfo.childNodes and nodeInfo.enabledAgent; if either is missing, it throws before
     * the list changes. Exactly one of the online-chat and email buttons ends up visible. For
     * example, enabledAgent "N" with enabledShowAgent "Y" gives showAgent true, so online chat is
     * shown and email is hidden.
     */
    private void applyIvrInfo(JSONObject productLine) throws JSONException {
        JSONObject ivrInfo = productLine.getJSONObject("ivrInfo");
        JSONArray childNodes = ivrInfo.getJSONArray("childNodes");

        // "enabledShowAgent" overrides "enabledAgent" when it is present
        boolean showAgent = ivrInfo.getJSONObject("nodeInfo").getString("enabledAgent").equals("Y");
        if (ivrInfo.getJSONObject("nodeInfo").has("enabledShowAgent")) {
            showAgent = ivrInfo.getJSONObject("nodeInfo").getString("enabledShowAgent").equals("Y");
        }
        menuHelper.getOnlineCsButton().setVisibility(showAgent ? View.VISIBLE : View.GONE);
        menuHelper.getEmailButton().setVisibility(!showAgent ? View.VISIBLE : View.GONE);

        ArrayList<IcrNode> list = new ArrayList<>();
        list.addAll(parseChildNodes(childNodes));
        adapter.setItems(list);
        // Returns to the top only when the new level has items.
        if (list.size() > 0) {
            recyclerView.scrollToPosition(0);
        }

        showGreeting(ivrInfo.optString("greetingWords"));
        // This also runs for cached levels and for levels restored from history, so every
        // displayed level becomes current and is appended to history.
        IcrRepository.getInstance().setCurrentNode(productLine);
        IcrRepository.getInstance().addToHistory(productLine);
    }

    /**
     * The presenter field is initialised at construction, before onCreate. Attaching it before
     * setContentView wires the view callbacks before onContentChanged starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveChatPresenter.attachView(this);
        setContentView(R.layout.icr_detail_activity);
    }

    @Override
    protected void onDestroy() {
        // Clears the state held by the shared IcrRepository singleton before the presenter is
        // detached.
        IcrRepository.getInstance().clear();
        liveChatPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics Tracking
        AnalyticsTracker.trackScreen(ICRDetailActivity.this, "ServiceTab-OnlineChat-ICR");
    }

    //// Friendly welcome implementation /////////////////////////
    private void showGreeting(String text) {
        LogTool.log(tag, "startAnimForGreetingWords", LogTool.InAndOut.In);

        // greetingWords comes through optString, so it is "" when absent, and is passed through
        // LocalizedText.toDisplayText before display.
        greetingView.setText(LocalizedText.toDisplayText(text));

        LogTool.log(tag, "startAnimForGreetingWords", LogTool.InAndOut.Out);
    }

    ///////// Online CS //////////////////////////////

    private View.OnClickListener onlineCsListener = new View.OnClickListener() {

        // Returns the text after the last "-", for example "a-b-c" gives "c". With no dash it
        // returns "". Split drops trailing empty parts, so "a-" gives "a".
        private String getServiceCode() {
            if (serviceGroup.contains("-")) {
                String[] result = serviceGroup.split("-");
                return result[result.length - 1];
            } else {
                return "";
            }
        }

        @Override
        public void onClick(View v) {
            // Analytics Tracking
            AnalyticsTracker.trackEvent("OnlineChat_ICR_CS_clicked_button", "ServiceTab/OnlineChat/ICR/OnlineCS");

            // Chat is entered only from the agreement dialog's click listener.
            new AgreementDialog(ICRDetailActivity.this, new ICRDetailAgreementListener()).show();
        }

        class ICRDetailAgreementListener implements DialogInterface.OnClickListener {

            ICRDetailAgreementListener() {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Analytics Tracking
                AnalyticsTracker.trackEvent("OnlineChat_Agreement_OK_clicked_button", "ServiceTab/OnlineChat/Agreement/OK");
                // A user who is not logged in is sent to LoginActivity, and chat is not entered
                // afterwards from here. When logged in, the region-chat flag chooses between
                // region chat and chat keyed by the service code.
                if (LoginState.isLoggedIn()) {
                    if (AppFlags.isRegionChatEnabled()) {
                        liveChatPresenter.enterRegionLiveChat();
                    } else {
                        liveChatPresenter.enterLiveChat(getServiceCode());
                    }
                } else {
                    LoginActivity.start(ICRDetailActivity.this);
                }
            }
        }
    };

    /// Email Us implementation//////////////////////
    private View.OnClickListener emailUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics Tracking
            AnalyticsTracker.trackEvent("OnlineChat_ICR_Email_clicked_button", "ServiceTab/OnlineChat/ICR/EmailUs/WebPage");

            // The support URL is tagged with a campaign name before the browser opens it, and the
            // activity then finishes.
            String startingUrl = AppSettings.getSupportUrl();
            String redirect = AnalyticsTracker.withCampaign(startingUrl, "MyASUS-ServiceTab-OnlineChat-ICR-EmailUs-WebPage");

            LaunchBrowser.loadFromURL(ICRDetailActivity.this, redirect);

            finish();
        }
    };

    /// Main menu implementation: ///////////////////////
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics Tracking
            AnalyticsTracker.trackEvent("OnlineChat_ICR_Menu_clicked_button", "ServiceTab/OnlineChat/ICR/MainMenu");

            // Finishing runs onDestroy, which clears the repository state.
            finish();
        }
    };

    /// LiveChat Service role implementation: /////////////////////

    private LiveChatPresenter liveChatPresenter = new LiveChatPresenter();

    @Override
    public void onNoLiveChatInOtherRegion() {
        // A single-button notice; confirming only closes it.
        new AlertDialog.Builder(this)
                .setMessage(R.string.lc_warn_no_lc_diff_region)
                .setPositiveButton(R.string.check, null)
                .create()
                .show();
    }

    @Override
    public void onOpenLobby() {
        // Opens the lobby in the app's configured locale.
        openLiveChatLobby(AppSettings.getLocale());
    }

    private void openLiveChatLobby(Locale assignLocale) {
        LiveChatLobbyActivity.launchWithLanguage(this, assignLocale);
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
        // RegionChangeDialog reports the chosen locale as the message's obj, and the local
        // assignLocale shadows the parameter. The no-argument Handler is bound to the current
        // thread's looper.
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
        // out_of_service is a format string that receives the live-chat title as its argument.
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
        // Uses the global LoadingProgressDialog, which is separate from the progressLayout overlay
        // used for node loading.
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.dismissLoading();
    }

    ///////////////////////////////////////////////////////
}
