/*
 * Shows the open market events and opens an event's page on tap. Loading is delegated to
 * HotListPresenter, which reports back through HotListView. onCreateView builds the list, attaches
 * itself and starts the list load. The presenter answers on the main thread with onHotListLoaded
 * or an error callback. A tap sends the item's eventId to loadEventDetail, which ends in
 * onEventDetailLoaded opening MarketEventDetailActivity. onDestroyView detaches, so replies that
 * arrive after that are dropped.
 */
package com.teltario.ia.asusapp.Phone.Home.Hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.MarketEvent.MarketEventDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;

import java.util.ArrayList;

/** Home's "What's hot" tab: the open market events; a tap opens one. */
public class HotListFragment extends Fragment implements HotListView {
    /**
     * Both are created once per fragment instance. If the view is rebuilt, onCreateView reattaches
     * and reloads the list into the same adapter.
     */
    private final HotListPresenter presenter = new HotListPresenter();
    private final HotListAdapter adapter = new HotListAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.home_hot_page, container, false);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        rv.setAdapter(adapter);
        ItemClickHelper.attach(rv).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                // position indexes the adapter's current list, the same list its rows were bound
                // from.
                presenter.loadEventDetail(adapter.getItems().get(position).eventId);
            }
        });
        // Must come before loadHotList, which calls view.showLoadingView at once and would fail
        // with no view attached.
        presenter.attachView(this);
        presenter.loadHotList();
        return rv;
    }

    @Override
    public void onDestroyView() {
        // After this, the presenter's pending posts find view null and return, so requireActivity
        // is not called on a fragment without a view.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onHotListLoaded(ArrayList<HotItem> eventList) {
        adapter.setItems(eventList);
    }

    @Override
    public void onEventDetailLoaded(MarketEvent eventItem) {
        MarketEventDetailActivity.start(requireActivity(), eventItem);
    }

    @Override
    public void onRequestError() {
        DialogUtil.showRequestError(requireActivity());
    }

    @Override
    public void onRequestFailed() {
        DialogUtil.showRequestFailed(requireActivity());
    }

    /**
     * Detail errors reuse the list's dialogs. "Error" means no usable reply; "failed" means a
     * reply that the server refused.
     */
    @Override
    public void onDetailRequestError() {
        DialogUtil.showRequestError(requireActivity());
    }

    @Override
    public void onDetailRequestFailed() {
        DialogUtil.showRequestFailed(requireActivity());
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
