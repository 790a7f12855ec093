/*
 * Lists market events passed in through the intent and opens the detail of the one tapped. The
 * list is shown exactly as given. HotListPresenter is used only to fetch the full event for the
 * tapped item's eventId, and its answer in onEventDetailLoaded starts MarketEventDetailActivity
 * together with the product this list was opened for. Errors from the detail request show the same
 * dialogs as list errors.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.Home.Hot.HotListAdapter;
import com.teltario.ia.asusapp.Phone.Home.Hot.HotListPresenter;
import com.teltario.ia.asusapp.Phone.Home.Hot.HotListView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import java.util.ArrayList;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import core.base.app.model.product.ProductItem;

public class MarketEventListActivity  extends BaseAppbarActivity implements HotListView {
    private HotListPresenter presenter = new HotListPresenter();
    private HotListAdapter adapter = new HotListAdapter();
    /**
     * Optional product carried through to the detail screen; when it is null, the detail offers
     * the add-product buttons instead of a direct join.
     */
    private ProductItem productInfo;

    public static void start(FragmentActivity superActivity, ArrayList<HotItem> eventList,ProductItem productInfo) {
        Intent intent = new Intent(superActivity, MarketEventListActivity.class);
        intent.putExtra("MarketEventList", eventList);
        intent.putExtra("ProductInfo", productInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        superActivity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_market_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Runs when setContentView in onCreate installs the layout, so the RecyclerView exists here.
     * The intent's event list fills the adapter directly, with no network load.
     */
    @Override
    public void onContentChanged() {
        ArrayList<HotItem> eventList=(ArrayList<HotItem> )getIntent().getSerializableExtra("MarketEventList");
        productInfo=(ProductItem)getIntent().getSerializableExtra("ProductInfo");
        RecyclerView rv = findViewById(R.id.rv);

        // Tells RecyclerView that adapter changes do not alter its own size, so item updates need
        // not trigger a full relayout of the view.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        rv.setAdapter(adapter);

        adapter.setItems(eventList);
        ItemClickHelper.attach(rv).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, final int position, final View v) {
                // The position indexes the adapter's current items. Only the eventId is sent, and
                // the full event comes back in onEventDetailLoaded.
                presenter.loadEventDetail(adapter.getItems().get(position).eventId);
            }
        });
    }

    /**
     * The presenter is attached before setContentView, so it is ready when onContentChanged wires
     * the click listener that calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.marketevent_list_activity);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * The list here comes from the intent, so this callback does nothing.
     */
    @Override
    public void onHotListLoaded(ArrayList<HotItem> eventList) {
    }

    @Override
    public void onEventDetailLoaded(MarketEvent eventItem) {
        MarketEventDetailActivity.startWithProduct(this, eventItem,productInfo);
    }

    @Override
    public void onRequestError() {

        DialogUtil.showRequestError(MarketEventListActivity.this);
    }

    @Override
    public void onRequestFailed() {

        DialogUtil.showRequestFailed(MarketEventListActivity.this);
    }

    @Override
    public void onDetailRequestError() {

        DialogUtil.showRequestError(MarketEventListActivity.this);
    }

    @Override
    public void onDetailRequestFailed() {

        DialogUtil.showRequestFailed(MarketEventListActivity.this);
    }

    @Override
    public void showLoadingView() {

        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {

        LoadingProgressDialog.dismissLoading();
    }
}
