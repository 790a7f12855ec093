/*
 * Draws one stroked arc, a segment of a ring whose sweep comes from setAngle. The paint and bounds
 * are fixed from resources in the constructor. setAngle does not invalidate the view, so callers
 * must redraw it after changing the angle.
 */
package com.teltario.ia.asusapp.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.teltario.ia.asusapp.R;

public class CustomRingView extends View {
    private final Paint paint;
    private float angle;
    private final RectF ringBounds;

    public CustomRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = getResources().getDimension(R.dimen.custom_audiorecorder_anim_ring_strokewidth);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(context, R.color.service_pager_color));

        float ringSize = getResources().getDimension(R.dimen.custom_audiorecorder_anim_ring_size);
        // The bounds are inset by half the stroke so the whole stroke stays inside the ringSize
        // square; a 4px stroke on a 100px ring spans 2 to 98.
        ringBounds = new RectF(strokeWidth / 2, strokeWidth / 2, ringSize - strokeWidth / 2, ringSize - strokeWidth / 2);

        angle = 0;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc starts at 270 degrees, the top of the oval, and sweeps clockwise for a positive
        // angle.
        canvas.drawArc(ringBounds, 270, angle, false, paint);
    }
}
