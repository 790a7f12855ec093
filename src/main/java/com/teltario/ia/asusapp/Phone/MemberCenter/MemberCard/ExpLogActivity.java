/*
 * Shows a member's experience-point history: a header with current and next-level experience,
 * expiry date and level card, above a paged list of log entries. onCreate attaches the presenter
 * before setContentView, because setContentView triggers onContentChanged, which binds the views
 * and asks the presenter for the first load. The presenter answers through showMemberInfo, which
 * fills the header and the first page and turns auto-loading on. After that, scrolling calls
 * onLoadMore for each further page, onExpLogLoaded appends the rows, and onLoadError turns
 * auto-loading off.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Component.IncrementalLoadingRecyclerViewInScrollView;
import com.teltario.ia.asusapp.Component.TextButton;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class ExpLogActivity extends BaseAppbarActivity implements
        ExpLogContract, IncrementalLoadingRecyclerViewInScrollView.OnBackgroundLoadingListener {

    private ExpLogPresenter presenter = new ExpLogPresenter();
    private TextView expText;
    private TextView dateText;
    private CardView cardView;
    private TextView cardNameText;

    private IncrementalLoadingRecyclerViewInScrollView expLogList;
    private ExpLogAdapter adapter = new ExpLogAdapter();
    /**
     * Number of the last page requested. It starts at 1 because showMemberInfo delivers the first
     * page, so the first onLoadMore asks for page 2.
     */
    private int page = 1;

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, ExpLogActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and drops the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onAuthFailed() {
        DialogUtil.showError(this);
        finish();
    }

    @Override
    public void onLoadMore(IncrementalLoadingRecyclerViewInScrollView incrementalLoadingRecyclerViewInScrollView) {
        // The counter is advanced before the request, so page holds the number just asked for.
        this.page++;
        presenter.loadPage(this.page);
    }

    @Override
    public void showLoadingView() {
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.dismissLoading();
    }

    @Override
    public void onLoadError() {
        this.expLogList.disableAutoLoad();
    }

    @Override
    public void showMemberInfo(final JsonObject memberObject) {
        // Joins the two values with a slash, e.g. memberExp "120" and memberNextLevelExp "500"
        // show as "120 / 500". A missing key makes get return null, and this line then throws.
        String exp = memberObject.get("memberExp").getAsString() + " / " + memberObject.get("memberNextLevelExp").getAsString();
        expText.setText(exp);
        dateText.setText(memberObject.get("memberExpiredTime").getAsString());
        // An unmapped level gives 0 from levelBackground, and setBackgroundResource(0) removes the
        // background.
        cardView.setBackgroundResource(levelBackground(memberObject.get("memberLevel").getAsString()));
        cardNameText.setText(memberObject.get("memberLevelName").getAsString());

        adapter.setItems(memberObject.getAsJsonArray("expLogList"));
        // Auto-loading is switched on only here, after the first page is in the adapter.
        expLogList.enableAutoLoad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.membercard_explog_activity);
    }

    @Override
    public void onExpLogLoaded(final JsonObject expLogJList) {
        // An empty page appends nothing and leaves markLoadingFinished uncalled.
        if (expLogJList.getAsJsonArray("expLogList").size() > 0) {
            this.adapter.addItems(expLogJList.getAsJsonArray("expLogList"));
            expLogList.markLoadingFinished();
        }
    }

    @Override
    public void onContentChanged() {
        cardView = findViewById(R.id.cardview);
        expText = findViewById(R.id.exp_tv);
        dateText = findViewById(R.id.date_tv);
        cardNameText = findViewById(R.id.cardview_tv);

        expLogList = findViewById(R.id.explog_rv);
        expLogList.setNestedScrollingEnabled(false);
        expLogList.setHasFixedSize(true);
        expLogList.setLayoutManager(new LinearLayoutManager(getActivity()));
        expLogList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        expLogList.setAdapter(adapter);
        // Registers this activity to receive onLoadMore when the list asks for more rows.
        expLogList.setOnBackgroundLoadingListener(this);

        TextButton expRuleBtn = findViewById(R.id.exp_rule_btn);
        expRuleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("AccountTab_ExHist_Benefit_clicked_button", "AccountTab/EXPHistory/MemberBenefitSite");
                // The benefits address goes through tagUrl with a screen label before it opens in
                // the browser.
                String url = AnalyticsTracker.tagUrl("https://account.vendor.example/benefitsandpoint.aspx", "MyVendor-AccountTab-EXPHistory-MemberBenefit-WebPage");
                LaunchBrowser.loadFromURL(getActivity(), url);
            }
        });

        // Requested last, after every view that the presenter callbacks write to has been bound.
        presenter.loadExpLog();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the presenter no longer holds this activity as its
        // view.
        presenter.detachView();
        super.onDestroy();
    }

    // Maps the member level code to its card background
    private int levelBackground(String level) {
        // Codes "1", "2" and "4" map to the normal, gold and diamond card images; any other code
        // returns 0.
        switch (level) {
            case "1":
                return R.drawable.account_pic_card_m_normal;
            case "2":
                return R.drawable.account_pic_card_m_gold;
            case "4":
                return R.drawable.account_pic_card_m_diamond;
            default:
                return 0;
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.membercard_explog_title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "AccountTab-EXPHistory");
    }
}
