/*
 * setSize writes width and height into the view's own layout parameters and sets them back, so the
 * view is laid out again. The other methods change one side and keep the current value of the
 * other.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a view in pixels through its layout parameters (screens scale some views to the screen
 * width).
 */
public final class LayoutUtil {

    private LayoutUtil() {
    }

    public static void setSize(View view, int width, int height) {
        // The view must already have layout parameters, such as from being inflated into a parent;
        // when they are null this line throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setWidth(View view, int width) {
        // Keeps the current height, which may be a special value such as MATCH_PARENT rather than
        // pixels.
        setSize(view, width, view.getLayoutParams().height);
    }

    public static void setHeight(View view, int height) {
        setSize(view, view.getLayoutParams().width, height);
    }

    /**
     * Same as setWidth; setViewHeight is the same as setHeight.
     */
    public static void setViewWidth(View view, int width) { setWidth(view, width); }
    public static void setViewHeight(View view, int height) { setHeight(view, height); }
}
