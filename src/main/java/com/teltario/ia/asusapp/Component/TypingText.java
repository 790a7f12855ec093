/*
 * Reveals text letter by letter by redrawing on every animation frame. startTyping stores the
 * text, records the start time and posts the first frame. Each onDraw then calls animateTyping,
 * which works out the current letter from the elapsed time and sets a new SpannableString whose
 * alpha spans fade in the current letter and the next one, and hide the rest. The setText override
 * ignores its argument and shows the prepared spannableText, so the text changes only through
 * startTyping.
 */
package com.teltario.ia.asusapp.Component;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class TypingText extends AppCompatTextView {
    private String logTag = "TypingText";
    private long durationPerLetter = 20;
    private long startTime;
    private int currentIndex = 0;
    private int textLength;
    private SpannableString spannableText;
    private CharSequence text;
    private boolean isLastRoundPending;


    public TypingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLastRoundPending = false;
        init();
    }

    private void init() {

    }

    private void animateTyping() {
        long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // Example with the default 20ms: at 130ms elapsed, currentIndex is 6 and timeCostInLetter
        // is 10, so letter 6 is drawn at half alpha.
        currentIndex = (int) (elapsedTime / durationPerLetter);
        int timeCostInLetter = (int) (elapsedTime % durationPerLetter);

        //skip odd round;
        double alphaPro = (double) timeCostInLetter / durationPerLetter;
        // On an odd index nothing is rebuilt and only the next frame is requested. The spans from
        // the previous even index stay in place, so each even round reveals its own letter and the
        // next one.
        if ((currentIndex % 2) == 1) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        if (currentIndex <= (text.length()-2)) {
            spannableText = new SpannableString(text);
            AlphaSpan alphaSpan = new AlphaSpan(alphaPro);
            spannableText.setSpan(alphaSpan, currentIndex, currentIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // With 20ms per letter, the next letter stays hidden while timeCostInLetter is below
            // 5.
            if(timeCostInLetter < durationPerLetter/4){
                // from currentIndex+1 ~ currentIndex+2 are invisible
                spannableText.setSpan(new AlphaSpan(0f), currentIndex+1 , currentIndex+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // the next letter fades in during the last three quarters of the letter time
                double fakeAlphaPro = ((double)timeCostInLetter - (double)durationPerLetter/4)/((double)durationPerLetter*3/4);
                spannableText.setSpan(new AlphaSpan(fakeAlphaPro), currentIndex+1 , currentIndex+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Letters before currentIndex carry no span, so they draw at full alpha.
            spannableText.setSpan(new AlphaSpan(0f), currentIndex + 2, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            setText(spannableText);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (currentIndex == (text.length()-1)){
            spannableText = new SpannableString(text);
            AlphaSpan alphaSpan = new AlphaSpan(alphaPro);
            spannableText.setSpan(alphaSpan, currentIndex, currentIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(spannableText);
            ViewCompat.postInvalidateOnAnimation(this);
        } else { //last round;
            // Lets the fully opaque text be set only once. Later draws still land in this branch
            // but do nothing, and no further frame is posted.
            if (isLastRoundPending){
                spannableText = new SpannableString(text);
                spannableText.setSpan(new AlphaSpan(1f), 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(spannableText);
                LogTool.log("@Max","final round for typing text");
            }
            isLastRoundPending = false;
        }
    }

    private void prepareText(CharSequence text) {
        this.text = text;
        spannableText = new SpannableString(text);
        textLength = spannableText.length();
        spannableText.setSpan(new AlphaSpan(0), 0, textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void startTyping(CharSequence text) {
        prepareText(text);
        setText(text);
        currentIndex = 0;
        isLastRoundPending = true;

        startTime = AnimationUtils.currentAnimationTimeMillis();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null && !text.toString().isEmpty()) {
            animateTyping();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Both arguments are ignored, which is why every caller assigns spannableText before
        // calling setText.
        super.setText(spannableText, BufferType.SPANNABLE);
    }

    public void setDurationPerLetter(long milliseconds) {
        // Must be positive, because animateTyping divides the elapsed time by this value.
        this.durationPerLetter = milliseconds;
    }

    private class AlphaSpan extends CharacterStyle implements UpdateAppearance {
        private double alpha = 0;

        public AlphaSpan(double alpha) {
            setAlpha(alpha);
        }

        public void setAlpha(double alpha) {
            this.alpha = Math.max(Math.min(alpha, 1.0f), 0.0f);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Replaces the paint colour's alpha byte and keeps its RGB; alpha 0.5 gives (int)
            // 127.5 = 127, shifted into the top byte.
            tp.setColor((((int) (alpha * (double) 255)) << 24) | (tp.getColor() & 0xffffff));
        }
    }
}
