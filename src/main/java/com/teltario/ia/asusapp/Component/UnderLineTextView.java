/*
 * Underlines every text it receives by wrapping it in u tags and parsing the result as HTML, so
 * any markup inside the text is interpreted as well.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import core.base.app.LocalizedText;

public class UnderLineTextView extends AppCompatTextView {
    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(LocalizedText.fromHtml("<u>" + text + "</u>"), type);
    }
}
