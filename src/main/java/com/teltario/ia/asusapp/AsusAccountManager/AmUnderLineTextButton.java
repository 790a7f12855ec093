/*
 * Clickable frame that shows one UnderLineTextView inflated from a layout, using text taken from
 * the XML attributes, 12sp text size, 10dp padding and the theme's selectable-item foreground as
 * touch feedback.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.DensityUtil;

import com.teltario.ia.asusapp.Component.UnderLineTextView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.AppStyleable;

public class AmUnderLineTextButton extends FrameLayout {
    public AmUnderLineTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Converts 10dp to pixels for equal padding on all sides.
        int p = DensityUtil.dip2px(context, 10);
        setPadding(p,p,p,p);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.AM_UNDER_LINE_TEXT_BUTTON, defStyleAttr, 0);
        String text;
        try {
            // Reads the entry at index 2 of the styleable array; the array is recycled even if
            // reading throws.
            text = typedArray.getString(2);
        } finally {
            typedArray.recycle();
        }
        // Inflated with no parent so the found text view can be added to this frame.
        UnderLineTextView textView = (UnderLineTextView) LayoutInflater.from(context).inflate(R.layout.am_underlinetextbtn_contentlayout, null).findViewById(R.id.tv);
        textView.setText(text);
        textView.setTextSize(12);
        addView(textView);

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // The theme's selectable background is drawn as the foreground so touches show feedback
        // over the text.
        setForeground(ContextCompat.getDrawable(context, outValue.resourceId));
    }
}
