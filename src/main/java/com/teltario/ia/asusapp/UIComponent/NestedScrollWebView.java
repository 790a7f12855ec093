/*
 * Extends WebView to act as a nested-scrolling child, so vertical drags on a page can be shared
 * with an enclosing nested-scrolling parent. Each NestedScrollingChild method is forwarded to a
 * NestedScrollingChildHelper built in the constructor. onTouchEvent turns each touch sequence into
 * start, pre-scroll, scroll and stop calls on that helper. nestedOffsetY and lastY carry state
 * across the events of one gesture and are reset on ACTION_DOWN.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling.
 **/

public class NestedScrollWebView
        extends WebView
        implements NestedScrollingChild {
    public static final String tag = NestedScrollWebView.class.getSimpleName();

    /**
     * Total distance the parent has shifted this view in the window during the current gesture; it
     * is added to each incoming event so its coordinates match the moved view.
     */
    private int nestedOffsetY;
    private int lastY;
    /**
     * Reused output buffers for the dispatch calls; index 1 holds the vertical value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The helper is created first because setNestedScrollingEnabled is overridden to forward
        // to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * @return {@link NestedScrollingChild#dispatchNestedFling(float, float, boolean)}
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * @return {@link NestedScrollingChild#dispatchNestedPreFling(float, float)}
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * @return {@link NestedScrollingChild#dispatchNestedPreScroll(int, int, int[], int[])}
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * @return {@link NestedScrollingChild#dispatchNestedScroll(int, int, int, int, int[])}
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * @return {@link NestedScrollingChild#hasNestedScrollingParent()}
     */
    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    /**
     * @return {@link NestedScrollingChild#isNestedScrollingEnabled()}
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Offers vertical drags to the nested scrolling parent before and after the WebView scrolls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // This copy is shifted by parent offsets and passed to the WebView on moves, while down,
        // up and cancel pass the original event.
        MotionEvent vtev = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastY 500 and y 460 give 40; if
                // the parent's pre-scroll consumes 30, 10 remains for the WebView.
                int deltaY = lastY - y;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                // lastY is moved by the window offset so the next delta is measured against where
                // the view now sits.
                lastY = y - scrollOffset[1];
                // Only downward drags pass leftover distance on. With scrollY 10 and deltaY -30,
                // newScrollY clamps to 0 and dyUnconsumed is -30 - (0 - 10) = -20, the part the
                // page cannot scroll past its top.
                if (deltaY < 0) {
                    int newScrollY = Math.max(0, oldY + deltaY);
                    int dyUnconsumed = deltaY - (newScrollY - oldY);
                    // NestedScroll
                    if (dispatchNestedScroll(0, newScrollY - dyUnconsumed, 0, dyUnconsumed, scrollOffset)) {
                        lastY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                }

                result = super.onTouchEvent(vtev);
                vtev.recycle();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll started on ACTION_DOWN.
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    /**
     * See {@link NestedScrollingChild#setNestedScrollingEnabled(boolean)}
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * @return {@link NestedScrollingChild#startNestedScroll(int)}
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    /**
     * See {@link NestedScrollingChild#stopNestedScroll()}
     */
    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
