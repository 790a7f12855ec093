/*
 * Lists the user's market-event history using a presenter. The presenter is attached in onCreate
 * before setContentView, because setContentView triggers onContentChanged, and that method already
 * calls presenter.loadEvents(). The activity implements MarketEventListView: the loading callbacks
 * toggle a shared progress dialog, showEvents fills the adapter, and session-expired or network
 * errors show a dialog and close the screen. Tapping a row logs the click and opens the detail
 * screen with that row's JSON object.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent.History;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.google.gson.JsonArray;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class MarketEventHistoryListActivity extends BaseAppbarActivity
        implements MarketEventListView {

    /**
     * Both fields are created with the activity, so the presenter and adapter exist before
     * onCreate wires them up.
     */
    private MarketEventListPresenter presenter = new MarketEventListPresenter();
    private MarketEventAdapter adapter = new MarketEventAdapter();

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, MarketEventHistoryListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_mymarket_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the onContentChanged that follows calls
        // loadEvents, and the presenter needs a view to report to.
        presenter.attachView(this);
        setContentView(R.layout.marketevent_list_activity);
    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView in onCreate and releases the presenter's link to this activity
        // before it is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onSessionExpired() {
        DialogUtil.showError(this);
        // Closing the screen after the error dialog leaves no list without data behind.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "WhatshotTab-History-List");
    }

    @Override
    public void onNetworkError() {
        DialogUtil.showNetworkError(this);
        finish();
    }

    @Override
    public void showLoadingView() {
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.hideLoading();
    }

    @Override
    public void showEvents(JsonArray events) {
        // The adapter keeps this array, and the click handler later indexes it by row position, so
        // positions match rows.
        adapter.setItems(events);
    }

    @Override
    public void onContentChanged() {
        RecyclerView rv = findViewById(R.id.rv);
        // The list's own size does not depend on its contents, so item changes don't force the
        // RecyclerView to re-measure itself.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), OrientationHelper.VERTICAL));
        rv.setAdapter(adapter);

        // The list is loaded once, after the RecyclerView and adapter are wired, so showEvents has
        // a place to put the items.
        presenter.loadEvents();

        ItemClickHelper.attach(rv).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                AnalyticsTracker.logClick( "WhatshotTab_Detail_clicked_button","WhatshotTab/EventList/Detail");
                // The element at the clicked position must be a JSON object; getAsJsonObject
                // throws for any other element type.
                MarketEventHistoryDetailActivity.start(MarketEventHistoryListActivity.this, adapter.getItems().get(position).getAsJsonObject());
            }
        });
    }
}
