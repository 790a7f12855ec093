/*
 * Renders every text it receives as HTML. It makes links clickable when the raw text holds an
 * anchor or an href. The text passed in must not be null, because toString is called on it.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import core.base.app.LocalizedText;

public class SupportHtmlTextView extends AppCompatTextView {
    public SupportHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The check runs on the raw markup, because the tags are gone once fromHtml has converted
        // the text.
        boolean containsLink = text.toString().contains("<a")||text.toString().contains("href=");
        super.setText(LocalizedText.fromHtml(text.toString()), type);
        if(containsLink) {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
