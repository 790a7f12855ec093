/*
 * Builds a clickable text button with 10dp padding on each side. Its label is read from index 2 of
 * the TextButton styleable and set at 12sp, and the theme's selectable-item drawable is set as the
 * foreground for touch feedback. The tv view from the inflated layout is the child that gets
 * added.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.DensityUtil;

import com.teltario.ia.asusapp.AppStyleable;
import com.teltario.ia.asusapp.R;

public class TextButton extends FrameLayout {

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        int padding = DensityUtil.dip2px(context, 10);
        this.setPadding(padding, padding, padding, padding);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.TextButton, defStyle, 0);
        String text = "";
        try {
            // getString returns null when the attribute is missing, and setText then shows empty
            // text.
            text = a.getString(2);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentLayout = layoutInflater.inflate(R.layout.textbtn_content_layout, null);
        TextView tv = (TextView) contentLayout.findViewById(R.id.tv);
        tv.setText(text);
        // The one-argument setTextSize uses sp units, so the label follows the user's font scale
        // setting.
        tv.setTextSize(12);
        this.addView(tv);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        this.setForeground(ContextCompat.getDrawable(context, typedValue.resourceId));
    }

}
