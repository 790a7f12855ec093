/*
 * A FrameLayout used as an OpenID login button: it reads a label, an icon and an optional icon
 * tint from XML attributes, inflates a text-and-image layout into itself, and adds the theme's
 * selectable-item foreground for touch feedback.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class AmOpenIdLoginButton extends FrameLayout{

    public AmOpenIdLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupContent(context, attrs, 0);
    }

    /**
     * defStyleAttr is always 0 from the only constructor, so just the XML attributes and theme are
     * used.
     */
    private void setupContent(Context context, AttributeSet attrs, int defStyleAttr){
        setBackground(ContextCompat.getDrawable(context, R.drawable.am_accounttab_stroke_btn));
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.OpenIdLoginButton, defStyleAttr, 0);
        String btnTxt;
        Drawable btnImg;
        ColorStateList btnImgTint;
        try{
            // Indexes refer to positions in the AppStyleable.OpenIdLoginButton attribute array: 2
            // is the label, 0 the icon and 1 the tint.
            btnTxt = attributes.getString(2);
            btnImg = attributes.getDrawable(0);
            btnImgTint = attributes.getColorStateList(1);
        }finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            attributes.recycle();
        }

        try {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with no parent and attached afterwards by addView, so the layout's root
            // params are not applied from this frame.
            View view = inflater.inflate(R.layout.am_openidlogin_btncontent_layout, null);
            TextView btnText = (TextView) view.findViewById(R.id.tv);
            btnText.setText(btnTxt);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            imageView.setBackground(btnImg);
            // The tint is applied only when the attribute is set; otherwise the icon keeps its own
            // colours.
            if(btnImgTint != null)
                imageView.setBackgroundTintList(btnImgTint);

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setForeground(ContextCompat.getDrawable(context, outValue.resourceId));

            addView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
