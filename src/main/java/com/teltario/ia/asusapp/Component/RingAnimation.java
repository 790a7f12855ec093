package com.teltario.ia.asusapp.Component;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Fills a CustomRingView clockwise from 0 to 360 degrees over the animation's duration, while the
 * wave images around it light up one after another, one step a second.
 */
public class RingAnimation extends Animation {
    private final CustomRingView ringView;
    private final ImageView[] waves;

    public RingAnimation(CustomRingView ringView, ImageView[] waves) {
        this.ringView = ringView;
        this.waves = waves;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ringView.setAngle(360 * interpolatedTime);
        ringView.requestLayout();
        ringView.invalidate();
        int lit = (int) (interpolatedTime * getDuration() / 1000) % (waves.length + 1);
        for (int i = 0; i < waves.length; i++) {
            waves[i].setVisibility(i < lit ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
