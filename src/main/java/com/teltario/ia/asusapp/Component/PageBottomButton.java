/*
 * Builds a bottom button with a fixed background colour and the theme's selectable-item foreground
 * for touch feedback. Its label is read from index 2 of the TextButton styleable and shown in an
 * inflated content layout. All setup runs once in the constructor.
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

import com.teltario.ia.asusapp.AppStyleable;
import com.teltario.ia.asusapp.R;

public class PageBottomButton extends FrameLayout {
    public PageBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.start_myasus_btncolor));
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, the drawable's resource id ends up in
        // typedValue.resourceId, which getDrawable then loads.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        this.setForeground(ContextCompat.getDrawable(context, typedValue.resourceId));

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.TextButton, defStyle, 0);
        String text = "";
        try {
            text = a.getString(2);
        }finally {
            a.recycle();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout params on the content root are dropped and
        // FrameLayout's defaults apply when the view is added.
        View contentLayout = layoutInflater.inflate(R.layout.bottombutton_content_layout, null);
        TextView tv = (TextView) contentLayout.findViewById(R.id.tv);
        tv.setText(text);
        this.addView(contentLayout);
    }
}
