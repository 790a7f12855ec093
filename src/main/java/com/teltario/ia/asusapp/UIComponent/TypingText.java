/*
 * Fades text in letter by letter as an animation driven by drawing. startTyping stores the text
 * with every character hidden and requests a frame. Each onDraw then calls updateFrame, which
 * rebuilds the alpha spans from elapsed time and asks for the next frame. The setText override
 * makes every display go through the shared spannable field, so updateFrame has to assign that
 * field before calling setText.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.Canvas;
import androidx.core.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class TypingText extends TextView {
    private String            TAG      = "TypingText";
    /**
     * Milliseconds per animation step; it must be positive because updateFrame divides by it.
     */
    private long              durationPerLetter = 20;

    private int               currentIndex = 0;
    private long              startTime;
    private SpannableString   spannable;
    private CharSequence      text;
    private int               textLength;
    /**
     * Set by startTyping and cleared after the single frame that shows all text at full alpha,
     * which ends the animation.
     */
    private boolean           needsFinalRound = false;

    public TypingText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TypingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypingText(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    private void updateFrame() {
        long delta = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // With the default of 20 and 47 ms elapsed, currentIndex is 2, offset is 7 and ratio is
        // 0.35.
        currentIndex = (int) (delta / durationPerLetter);
        int    offset = (int) (delta % durationPerLetter);
        double ratio  = offset / (double) durationPerLetter;

        // On odd steps the spans are not rebuilt, so the last frame's spans stay on screen while
        // redraws continue.
        if (currentIndex % 2 == 1) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        } else if (currentIndex <= text.length() - 2){
            spannable = new SpannableString(text);
            spannable.setSpan(new AlphaSpan(ratio),
                            currentIndex, currentIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (offset < durationPerLetter/4)
                spannable.setSpan(new AlphaSpan(0),
                        currentIndex + 1, currentIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            else {
                ratio = (offset - durationPerLetter/4.0) / (durationPerLetter*3/4.0);
                spannable.setSpan(new AlphaSpan(ratio),
                        currentIndex + 1, currentIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Everything after the two animated letters stays hidden.
            spannable.setSpan(new AlphaSpan(0),
                    currentIndex + 2, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setText(spannable);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (currentIndex == text.length() - 1) {
            spannable = new SpannableString(text);
            spannable.setSpan(new AlphaSpan(ratio),
                    currentIndex, currentIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(spannable);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (needsFinalRound) {
            spannable = new SpannableString(text);
            spannable.setSpan(new AlphaSpan(1),
                    0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(spannable);
            LogTool.log("@Alex", "final round for typing text");
            needsFinalRound = false;
        }
    }

    private void setSourceText(CharSequence source) {
        text         = source;
        spannable = new SpannableString(text);
        textLength = spannable.length();

        spannable.setSpan(new AlphaSpan(0), 0, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Calling setText with the source shows the spannable that was just hidden; the redraw request
     * then starts the onDraw loop.
     */
    public void startTyping(CharSequence source) {
        setSourceText(source);
        setText(source);

        currentIndex = 0;
        needsFinalRound = true;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty text skips updateFrame, so no animation runs.
        if(text != null && !text.toString().isEmpty())
            updateFrame();
    }

    public void setDurationPerLetter(long millis) {
        durationPerLetter = millis;
    }

    // Always shows the current spannable, whatever text is passed in
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private class AlphaSpan extends CharacterStyle implements UpdateAppearance {
        private double alpha = 0;

        public AlphaSpan(double alpha)
        {
            setAlpha(alpha);
        }

        public void setAlpha(double alpha)
        {
            this.alpha = Math.max(Math.min(alpha, 1), 0);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            int cur = tp.getColor();
            // Replaces only the top (alpha) byte of the paint colour, keeping RGB. For example,
            // alpha 0.5 becomes 127 shifted into bits 24 to 31.
            int newAlpha = (int)(alpha * 255) << 24;
            cur = cur & 0x00FFFFFF;
            cur = cur | newAlpha;
            tp.setColor(cur);
        }
    }
}
