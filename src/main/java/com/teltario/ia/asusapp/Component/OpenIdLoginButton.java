/*
 * Builds a bordered button from layout attributes. The label and icon are read from the TextButton
 * styleable and placed in an inflated content layout, and the theme's selectable-item drawable is
 * set as the foreground for touch feedback. All setup runs once in the constructor, and there is
 * no setter to change the text or icon later.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.AppStyleable;
import com.teltario.ia.asusapp.R;

public class OpenIdLoginButton extends FrameLayout {


    public OpenIdLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.setBackground(ContextCompat.getDrawable(context,R.drawable.accounttab_stroke_btn));

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.TextButton, defStyle, 0);
        String text = "";
        Drawable icon = null;
        try {
            // Index 2 supplies the label and index 0 the icon. Either one is null when its
            // attribute is missing from the XML.
            text = a.getString(2);
            icon = a.getDrawable(0);
        }finally {
            // Recycled in finally so the pooled TypedArray is released even if one of the reads
            // throws.
            a.recycle();
        }

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentLayout = layoutInflater.inflate(R.layout.openidlogin_btncontent_layout, null);
            TextView tv = (TextView) contentLayout.findViewById(R.id.tv);
            tv.setText(text);

            ImageView img = (ImageView) contentLayout.findViewById(R.id.img);
            img.setBackground(icon);

            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            this.setForeground(ContextCompat.getDrawable(context, typedValue.resourceId));

            this.addView(contentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
