/*
 * Builds a padded button around an UnderLineTextView. It has 10dp padding, a label from index 2
 * and a text size from index 3 of the TextButton styleable, and the theme's selectable-item
 * foreground for touch feedback. After construction, setText passes new text to the inner view,
 * which underlines it.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.DensityUtil;

import com.teltario.ia.asusapp.AppStyleable;
import com.teltario.ia.asusapp.R;

public class UnderLineTextButton extends FrameLayout {
    private UnderLineTextView underlineTextView;

    public UnderLineTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        int padding = DensityUtil.dip2px(context, 10);
        this.setPadding(padding, padding, padding, padding);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.TextButton, defStyle, 0);
        String text = "";
        float textSize = 24;
        try {
            text = a.getString(2);
            // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX
            // below. When the attribute is absent, the default 24 is used as 24 raw pixels with no
            // density scaling.
            textSize = a.getDimension(3, textSize);
        } finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentLayout = layoutInflater.inflate(R.layout.underlinetextbtn_contentlayout, null);
        underlineTextView = (UnderLineTextView) contentLayout.findViewById(R.id.tv);
        // A null label is replaced by an empty string, because UnderLineTextView concatenates the
        // text into markup, where null would become the word "null".
        underlineTextView.setText(TextUtils.isEmpty(text) ? "" : text);
        underlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.addView(underlineTextView);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        this.setForeground(ContextCompat.getDrawable(context, typedValue.resourceId));
    }

    public void setText(CharSequence text) {
        if(underlineTextView != null) {
            underlineTextView.setText(text);
        }
    }
}
