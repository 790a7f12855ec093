/*
 * Extends RecyclerView to ask a listener for more data when the user scrolls near the end of the
 * list. A scroll listener compares the last visible position with 70% of the adapter's item count
 * and calls onLoadMore once. A loading flag then blocks further calls until finishLoading or
 * resetLoading clears it. Only resetLoading attaches that listener, so it must run after an
 * adapter is set.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Custom recycleView to support background + Incremental Loading
 */
public class SupportIncrementalLoadingRecyclerView extends RecyclerView {

    private LinearLayoutManager layoutManager;
    private ItemClickAdapter adapter;
    private OnBackgroundLoadingListener backgroundLoadingListener;
    private boolean loading = false;

    public SupportIncrementalLoadingRecyclerView(Context context) {
        super(context);
    }

    public SupportIncrementalLoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportIncrementalLoadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void triggerLoad() {
        if (backgroundLoadingListener != null) {
            backgroundLoadingListener.onLoadMore(this);
        }
    }

    public void finishLoading() {
        loading = false;
    }

    public void beginLoading() {
        loading = true;
        if (adapter != null) {
            // clearOnScrollListeners removes every scroll listener, including any added elsewhere,
            // so no further trigger happens until resetLoading.
            clearOnScrollListeners();
        }
    }

    public void resetLoading() {
        if (adapter != null) {
            clearOnScrollListeners();
            loading = false;
            addOnScrollListener(scrollListener);
        }
    }

    private final OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // With 20 items, (int) (20 * 0.7) = 14, so loading starts once position 15 becomes
            // visible. Both the layout manager and the adapter must already be set.
            if (layoutManager.findLastVisibleItemPosition() > (int) (adapter.getItemCount() * 0.7) && !loading) {
                triggerLoad();
                loading = true;
            }
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not an ItemClickAdapter throws ClassCastException here.
        this.adapter = (ItemClickAdapter) adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The layout must be a LinearLayoutManager, which supplies findLastVisibleItemPosition for
        // the scroll check.
        layoutManager = (LinearLayoutManager) layout;
    }

    public void setOnBackgroundLoadingListener(OnBackgroundLoadingListener listener) {
        backgroundLoadingListener = listener;
    }

    /**
     * Background loading listener to invoke loading more data
     */
    public interface OnBackgroundLoadingListener {
        void onLoadMore(SupportIncrementalLoadingRecyclerView view);
    }
}
