/*
 * Asks for more items as a RecyclerView placed inside a NestedScrollView is scrolled, by watching
 * the outer scroll view rather than the list itself. setAdapter turns off nested scrolling and
 * looks for the scroll view among the nearest ancestors. enableAutoLoad then attaches the scroll
 * listener. When the viewport passes 70% of the content, the listener calls onLoadMore once and
 * sets the loading flag. markLoadingFinished clears the flag so the next crossing can trigger
 * again, and disableAutoLoad blocks loading and detaches the listener.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class IncrementalLoadingRecyclerViewInScrollView extends RecyclerView {
    private NestedScrollView     scrollView;
    private Adapter              adapter;
    private OnBackgroundLoadingListener loadingListener;
    /**
     * Passed to setOnScrollChangeListener in order to detach the scroll listener.
     */
    private final NestedScrollView.OnScrollChangeListener nullScrollListener = null;
    /**
     * True from a load request until markLoadingFinished or enableAutoLoad clears it, which keeps
     * repeated requests from firing while a page is loading.
     */
    private boolean                    loading             = false;
    private final NestedScrollView.OnScrollChangeListener scrollListener     = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v,
                                   int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The height is measured on every scroll, so content added by earlier loads moves the
            // threshold; e.g. 2000px of content triggers once the viewport's bottom edge passes 1400.
            final int contentHeight = v.getChildAt(0).getHeight();
            LogTool.log("Sam","getChildAt(0) Height: " + contentHeight + " ,scrollY: " + scrollY);
            // load more once the user has scrolled past 70% of the content
            if (scrollY + v.getHeight() > (contentHeight*0.7)) {
                LogTool.log("Sam","startLoading");
                // Scroll events keep arriving while the viewport is past the threshold, so this
                // flag makes the load fire only once until markLoadingFinished is called.
                if (!loading) {
                    notifyLoadingListener();
                    loading = true;
                }
            }
        }
    };

    public IncrementalLoadingRecyclerViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks the parent and up to three further ancestors. If none of them is a NestedScrollView,
     * scrollView keeps its earlier value, and enableAutoLoad and disableAutoLoad then do nothing
     * to any listener.
     */
    private void findNestedScrollView() {
        setNestedScrollingEnabled(false);
        if (this.getParent() instanceof NestedScrollView) {
            scrollView = (NestedScrollView) this.getParent();
        } else if (this.getParent().getParent() instanceof NestedScrollView) {
            scrollView = (NestedScrollView) this.getParent().getParent();
        } else if (this.getParent().getParent().getParent() instanceof NestedScrollView) {
            scrollView = (NestedScrollView) this.getParent().getParent().getParent();
        } else if (this.getParent().getParent().getParent().getParent() instanceof NestedScrollView) {
            scrollView = (NestedScrollView) this.getParent().getParent().getParent().getParent();
        }
    }

    private void notifyLoadingListener() {
        if (loadingListener != null) {
            loadingListener.onLoadMore(this);
        }
    }

    public void disableAutoLoad() {
        loading = true;
        // The loading flag stays true even when no scroll view was found. The listener is detached
        // only if setAdapter has already located a scroll view.
        if (adapter != null && scrollView != null) {
            scrollView.setOnScrollChangeListener(nullScrollListener);
        }
    }

    public void markLoadingFinished() {
        loading = false;
    }

    public void enableAutoLoad() {
        // Works only after setAdapter has found a scroll view; a call made before that is silently
        // ignored.
        if (adapter != null && scrollView != null) {
            loading = false;
            scrollView.setOnScrollChangeListener(scrollListener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        findNestedScrollView();
    }

    public void setOnBackgroundLoadingListener(OnBackgroundLoadingListener listener) {
        loadingListener = listener;
    }

    public interface OnBackgroundLoadingListener {
        void onLoadMore(IncrementalLoadingRecyclerViewInScrollView view);
    }
}
