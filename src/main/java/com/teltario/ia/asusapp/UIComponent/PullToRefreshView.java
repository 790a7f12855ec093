/*
 * Touches are only watched, never taken. onInterceptTouchEvent records where a gesture began and
 * asks for a footer refresh on an upward move past the touch slop while the first child can't
 * scroll further down. The refreshing flag, set on request and cleared by onFooterRefreshComplete,
 * and the locked flag together decide whether the listener is called.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list container that loads the next page when the user drags its content up past the end:
 * the listener's onFooterRefresh runs once until onFooterRefreshComplete; refreshLock stops it
 * when there is nothing more to load.
 */
public class PullToRefreshView extends LinearLayout {
    private final int touchSlop;
    private OnFooterRefreshListener listener;
    private boolean refreshing;
    private boolean locked;
    private float downY;

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Distance in pixels a finger must travel before a move counts as a drag, scaled for the
        // screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.listener = listener;
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
    }

    public void refreshLock() {
        locked = true;
    }

    public void refreshUnlock() {
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downY - event.getY() > touchSlop && atEnd()) {
            requestFooterRefresh();
        }
        // Returning false leaves every event to the children, so the list keeps scrolling
        // normally.
        return false;
    }

    private boolean atEnd() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        // Only the first child is checked; with no child, or one that can still scroll down, no
        // refresh is asked for.
        return content != null && !content.canScrollVertically(1);
    }

    private void requestFooterRefresh() {
        if (listener != null && !refreshing && !locked) {
            refreshing = true;
            listener.onFooterRefresh(this);
        }
    }
}
