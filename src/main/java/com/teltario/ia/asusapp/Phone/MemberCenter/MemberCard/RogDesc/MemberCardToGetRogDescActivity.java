/*
 * Shows the badge description for a member who has not yet earned it, rendering a bundled HTML
 * page in a WebView that pulls its data through a JavaScript bridge. start passes the circle data
 * as JSON text, and onContentChanged parses it back, configures the WebView and both buttons, then
 * asks the presenter to load card data. The presenter answers through the MemberCardView
 * callbacks. bindCardData wraps the parsed profile and the three fetched objects in a
 * WebDataBridge before loading the page. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MemberCardToGetRogDescActivity extends BaseAppbarActivity implements MemberCardView, View.OnClickListener {
    private final String tag = "MemberCardToGetRogDescActivity";
    /**
     * The page's script reaches the bridge through a global object of this name, so it must match
     * the name the HTML uses.
     */
    private final String interfaceName = "andorid_Interface";
    private LinearLayout llview;

    private WebView webview;
    private JsonObject rogCircleData;
    /**
     * Created with the activity, but it only reaches this view between attachView in onCreate and
     * detachView in onDestroy.
     */
    private RogDescPresenter presenter = new RogDescPresenter();

    public static void start(FragmentActivity fragmentActivity, JsonObject rogCircleData) {
        Intent intent = new Intent(fragmentActivity, MemberCardToGetRogDescActivity.class);
        // The JsonObject is sent as its string form so it fits in a String extra; onContentChanged
        // parses it back.
        intent.putExtra("RogCircleJobj", rogCircleData.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragmentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView, because setContentView triggers onContentChanged, which
        // already calls presenter.loadCardData and needs a view for the callbacks.
        presenter.attachView(this);
        setContentView(R.layout.membercard_togetrog_desc_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "AccountTab-ROGBadge");
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }



    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void showNoNetwork() {
        DialogUtil.showNoNetworkDialog(this);
    }

    public void showNoDataAndExit() {
        DialogUtil.showNoDataDialog(this);
    }

    @Override
    public void bindCardData(JsonObject cardsJobj, JsonObject customTagJobj, JsonObject langJobj) {
        // The profile side is the circle data from the intent; the other three objects come from
        // the presenter's load.
        WebDataBridge webDataBridge = new WebDataBridge(rogCircleData, cardsJobj, customTagJobj, langJobj);
        // A JavaScript interface becomes visible to the page only on the next load, so it is added
        // before loadUrl.
        webview.addJavascriptInterface(webDataBridge, interfaceName);

        //設定web路徑
        webview.loadUrl("file:///android_asset/account_card/myMemberShipRog.html?os=ANDROID");

        // The container is revealed only once data is bound, so the page never appears before its
        // bridge exists.
        llview.setVisibility(View.VISIBLE);
    }

    //標題
    @Override
    protected int getTitleResId() {
        return R.string.membercard_desc_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id selects which tagged page to open
        // after logging the matching event.
        switch (v.getId()) {
            case R.id.membercard_ship_btn:
                AnalyticsTracker.logEvent("AccountTab_ExUp_Benefit_clicked_button", "AccountTab/EXPUpgrade/MemberBenefitSite");
                LaunchBrowser.loadFromURL(MemberCardToGetRogDescActivity.this, AnalyticsTracker.tagUrl("https://account.teltario.com/benefitsandpoint.aspx", "MyASUS-AccountTab-EXPUpgradeInfo-MemberBenefit-WebPage"));
                break;
            case R.id.membercard_rogproduct_btn:
                AnalyticsTracker.logEvent("AccountTab_ROG_PD_clicked_button", "AccountTab/ROGBadge/ROGProduct");
                LaunchBrowser.loadFromURL(MemberCardToGetRogDescActivity.this.getActivity(), AnalyticsTracker.tagUrl("https://www.teltario.com/tw/ROG-Republic-Of-Gamers/", "MyASUS-AccountTab-ROGBadge-ROGProduct-WebPage"));
                break;
        }
    }

    @Override
    public void onContentChanged() {
        String RogCircleJobj = getIntent().getStringExtra("RogCircleJobj");
        rogCircleData = JsonParser.parseString(RogCircleJobj).getAsJsonObject();

        llview = (LinearLayout) findViewById(R.id.ll);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Universal access is off, so the page loaded from a file URL cannot read content from
        // other origins.
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

        Button shipbtn = (Button) findViewById(R.id.membercard_ship_btn);
        Button proBtn = (Button) findViewById(R.id.membercard_rogproduct_btn);
        shipbtn.setOnClickListener(this);
        proBtn.setOnClickListener(this);

        // Card data is loaded only when the intent carried a parsed profile; otherwise a no-data
        // dialog is shown and the activity finishes.
        if (rogCircleData != null) {
            //取得webview的資料
            presenter.loadCardData();
        } else {
            showNoDataAndExit();
            this.finish();
        }

    }

    //與html接收的資料
    public class WebDataBridge {
        /**
         * The fields hold the objects as given, and every getter serialises its object again on
         * each call from the page.
         */
        private JsonObject profile;
        private JsonObject cards;
        private JsonObject customTag;
        private JsonObject lang;

        public WebDataBridge(JsonObject profile, JsonObject cards, JsonObject customTag, JsonObject lang) {
            this.profile = profile;
            this.cards = cards;
            this.customTag = customTag;
            this.lang = lang;
        }

        /**
         * Bridge methods return JSON as strings because a JavaScript interface hands strings and
         * primitives to the page; the script parses them.
         */
        @JavascriptInterface
        public String GetData() {
            return profile.toString();
        }

        @JavascriptInterface
        public String GetCards() {
            return cards.toString();
        }

        @JavascriptInterface
        public String CusTag() {
            return customTag.toString();
        }

        @JavascriptInterface
        public String GetLang() {
            return lang.toString();
        }
    }
}
