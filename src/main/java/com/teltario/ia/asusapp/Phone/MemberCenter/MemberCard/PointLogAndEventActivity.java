/*
 * Shows the member's point total and two tabs: a paged point history and a list of events that
 * earn points. onCreate attaches the presenter before setContentView, which triggers
 * onContentChanged. There the views are bound, the cached point total from LoginState is shown,
 * the starting tab is picked from the "action" extra, and loadPointInfo is requested. The
 * presenter answers through showPointInfo, which refreshes the header, fills both lists and starts
 * auto-loading. Further history pages then flow through onLoadMore and onPointLogLoaded. One click
 * handler serves both the gift button and the event rows.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Component.IncrementalLoadingRecyclerViewInScrollView;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class PointLogAndEventActivity extends BaseAppbarActivity implements
        PointLogContract, IncrementalLoadingRecyclerViewInScrollView.OnBackgroundLoadingListener, View.OnClickListener {

    private PointLogPresenter presenter = new PointLogPresenter();

    private RelativeLayout pointLogLayout;
    private RelativeLayout pointEventLayout;
    private RadioGroup tabGroup;
    private IncrementalLoadingRecyclerViewInScrollView pointLogList;
    private RecyclerView pointEventRecycler;
    private RelativeLayout noDataLayout;
    private PointLogAdapter logAdapter = new PointLogAdapter();
    private PointEventAdapter eventAdapter = new PointEventAdapter();
    /**
     * Number of the last page requested. showPointInfo supplies the first page, so the first
     * onLoadMore asks for page 2.
     */
    private int page = 1;

    private TextView willExpireText;

    /**
     * The two starters differ only in the "action" extra. onContentChanged calls equals on that
     * extra, so this activity must be started with it set.
     */
    public static void startEvent(FragmentActivity activity) {
        Intent intent = new Intent(activity, PointLogAndEventActivity.class);
        intent.putExtra("action", "event");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void startLog(FragmentActivity activity) {
        Intent intent = new Intent(activity, PointLogAndEventActivity.class);
        intent.putExtra("action", "log");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Switches which of the two layouts is visible and logs the tab choice. The check call in
     * onContentChanged runs after this listener is registered, so the starting tab is applied here
     * whenever that call changes the selection.
     */
    private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.pointlog_btn) {
                AnalyticsTracker.trackClick("AccountTab_My_PointHist_clicked_button", "AccountTab/MyPoint/MyPointHistory");
                pointEventLayout.setVisibility(View.GONE);
                pointLogLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.pointevent_btn) {
                AnalyticsTracker.trackClick("AccountTab_My_PointEvent_clicked_button", "AccountTab/MyPoint/MyPointEvent");
                pointLogLayout.setVisibility(View.GONE);
                pointEventLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onPointLogLoaded(final JsonObject pointLogJObj) {
        // An empty page appends nothing and leaves markLoadingFinished uncalled.
        if (pointLogJObj.getAsJsonArray("pointLogList").size() > 0) {
            this.logAdapter.addItems(pointLogJObj.getAsJsonArray("pointLogList"));
            pointLogList.markLoadingFinished();
        }
    }

    @Override
    public void showPointInfo(JsonObject memberJobj, JsonArray pointEventList) {
        // The header shows the points of the card just read, not of the one cached at start.
        ((TextView) findViewById(R.id.member_point_tv)).setText(memberJobj.get("memberPoint").getAsString());
        // Inserts the memberEffectivePoint value into a localized format string.
        willExpireText.setText(String.format(getString(R.string.membercard_point_willexpire_txt), memberJobj.get("memberEffectivePoint").getAsString()));
        JsonArray pointList = memberJobj.getAsJsonArray("pointLogList");

        // Replaces the history with the first page. It uses the same pointLogList array that
        // decides the empty state below.
        logAdapter.setItems(memberJobj.getAsJsonArray("pointLogList"));
        // An empty history hides the list and shows the no-data layout; a non-empty one shows the
        // list again.
        if (pointList.size() == 0) {
            this.pointLogList.setVisibility(View.GONE);
            this.noDataLayout.setVisibility(View.VISIBLE);
        } else {
            this.pointLogList.setVisibility(View.VISIBLE);
            this.noDataLayout.setVisibility(View.GONE);
        }

        this.eventAdapter.setEvents(pointEventList);

        // Auto-loading is enabled whether or not the first page was empty.
        pointLogList.enableAutoLoad();
    }

    @Override
    public void onAuthFailed() {
        DialogUtil.showError(this);
        finish();
    }

    @Override
    public void onSessionFailed() {
        DialogUtil.showSessionError(this);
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
        // Turns auto-loading off after a failed page load.
        this.pointLogList.disableAutoLoad();
    }

    @Override
    public void onClick(View v) {

        // The gift button opens the points site, with a screen label added by tagUrl.
        if (v.getId() == R.id.point_for_gift_btn) {
            AnalyticsTracker.trackClick("AccountTab_MY_PointCenter_clicked_button", "AccountTab/MyPoint/PointCenter");
            String bonusUrl = AnalyticsTracker.tagUrl("https://epoints.vendor.example", "MyVendor-AccountTab-MyPoint-PointCenter-WebPage");
            LaunchBrowser.loadFromURL(this, bonusUrl);
        } else {
            // Event items carry their JSON data as the view tag
            try {
                // A missing tag, a tag that is not a JsonObject, or a row without eventCode throws
                // here and ends in the catch below.
                JsonObject eventJobj = (JsonObject) v.getTag();
                String eventCode = eventJobj.get("eventCode").getAsString();
                AnalyticsTracker.trackClick("AccountTab_" + eventCode + "_clicked_button", "AccountTab/MyPointEvent/" + eventCode);
                // "Register" opens product registration inside the app and is tracked as
                // "AccountTab_Register_clicked_button". Any other code opens its noteLink in the
                // browser.
                if (eventCode.equals("Register")) {
                    ProductsRegistrationActivity.start(this);
                } else {
                    LaunchBrowser.loadFromURL(this, AnalyticsTracker.tagUrl(eventJobj.get("noteLink").getAsString(), "MyVendor-AccountTab-MyPoint-" + eventCode + "-WebPage"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures here show the error dialog but leave the screen open, unlike
                // onAuthFailed.
                DialogUtil.showError(this);
            }
        }
    }

    @Override
    public void onContentChanged() {

        String action = getIntent().getStringExtra("action");
        JsonObject memberCardJobj = LoginState.getInstance().getMemberCardInfo();
        LogTool.debug("Casey", "memberCardJobj: " + memberCardJobj.toString());

        final NestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setNestedScrollingEnabled(false);

        pointLogLayout = findViewById(R.id.pointlog_layout);
        pointEventLayout = findViewById(R.id.pointevent_layout);
        pointLogList = findViewById(R.id.pointlog_rv);

        pointLogList.setNestedScrollingEnabled(false);
        pointLogList.setHasFixedSize(true);
        pointLogList.setLayoutManager(new LinearLayoutManager(getActivity()));
        pointLogList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        pointLogList.setAdapter(logAdapter);
        pointLogList.setOnBackgroundLoadingListener(this);

        noDataLayout = findViewById(R.id.nodata_layout);

        pointEventRecycler = findViewById(R.id.pointevent_rv);
        pointEventRecycler.setNestedScrollingEnabled(false);
        pointEventRecycler.setHasFixedSize(true);
        pointEventRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        pointEventRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        pointEventRecycler.setAdapter(this.eventAdapter);


        tabGroup = findViewById(R.id.pointinfo_rg_layout);
        TextView pointText = findViewById(R.id.member_point_tv);
        // The cached card info must already hold memberPoint, or this line throws before the load
        // is requested.
        pointText.setText(memberCardJobj.get("memberPoint").getAsString());
        this.willExpireText = findViewById(R.id.member_willexpire_point_tv);

        tabGroup.setOnCheckedChangeListener(tabListener);

        Button giftBtn = findViewById(R.id.point_for_gift_btn);
        giftBtn.setOnClickListener(this);

        // Any action other than "event" opens the history tab.
        if (action.equals("event")) {
            tabGroup.check(R.id.pointevent_btn);
        } else {
            tabGroup.check(R.id.pointlog_btn);
        }

        // Registered before loadPointInfo, so the listener is in place before any events arrive.
        eventAdapter.setOnEventClickListener(this);
        presenter.loadPointInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView, because onContentChanged, which that call triggers,
        // already calls loadPointInfo.
        presenter.attachView(this);
        setContentView(R.layout.membercard_pointcenter_activity);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.membercard_center;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so each return to the screen counts again.
        AnalyticsTracker.trackScreen(this, "AccountTab-MyPoint");
    }
}
