/*
 * Asks for more data as a RecyclerView with a LinearLayoutManager is scrolled. The listener added
 * in the constructor calls onLoadMore once the last visible position passes 70% of the adapter's
 * item count. It then sets a flag so that it fires only once, until finishLoading clears the flag.
 * setAdapter and setLayoutManager must both be called before scrolling starts.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SupportIncrementalLoadingRecyclerView extends RecyclerView {
    private LinearLayoutManager layoutManager;
    private Adapter               adapter;
    private OnBackgroundLoadingListener loadingListener;
    private boolean                     loading  = false;
    private final OnScrollListener       scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 15 items the threshold is (int) 10.5 = 10, so loading starts once
            // position 11 is the last visible one.
            if (layoutManager.findLastVisibleItemPosition() > (int) (adapter.getItemCount() * 0.7) && !loading) {
                notifyLoadMore();
                loading = true;
            }

        }
    };

    public SupportIncrementalLoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(scrollListener);
    }

    private void notifyLoadMore() {
        if (loadingListener != null) {
            loadingListener.onLoadMore(this);
        }
    }

    /** Called when a requested page has arrived, so reaching the end asks for the next one. */
    public void finishLoading() {
        loading = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The cast throws ClassCastException for any layout manager that is not a
        // LinearLayoutManager or a subclass of it.
        layoutManager = (LinearLayoutManager) layout;
    }

    public void setOnBackgroundLoadingListener(OnBackgroundLoadingListener listener) {
        loadingListener = listener;
    }

    public interface OnBackgroundLoadingListener {
        void onLoadMore(SupportIncrementalLoadingRecyclerView view);
    }
}
