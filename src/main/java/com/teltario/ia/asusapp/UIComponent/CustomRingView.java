/*
 * Draws part of a ring whose sweep in degrees is set through setAngle, taking stroke width, size
 * and color from resources. setAngle only stores the value, and the arc reflects it on the next
 * onDraw.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.ia.asusapp.R;

public class CustomRingView extends View {

    private final RectF arcBounds;
    private final Paint paint;

    private float angle;

    public CustomRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float strokeWidth = getResources().getDimension(R.dimen.custom_audiorecorder_anim_ring_strokewidth);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(ContextCompat.getColor(context, R.color.service_pager_color));

        // Inset the bounds by half the stroke so the ring is not clipped
        float size = getResources().getDimension(R.dimen.custom_audiorecorder_anim_ring_size);
        // With size 100 and stroke 10, the bounds run from 5 to 95, keeping the whole stroke
        // inside the view.
        arcBounds = new RectF(strokeWidth / 2.0F, strokeWidth / 2.0F, size - (strokeWidth / 2.0F),
                size - (strokeWidth / 2.0F));

        angle = 0.0F;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * A sweep of 360 or more draws a full ring, and a negative value sweeps counterclockwise.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Start angle 270 is the top and a positive sweep runs clockwise: angle 90 draws a quarter
     * ring from the top to the right side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sweep starts at the top of the ring
        canvas.drawArc(arcBounds, 270.0F, angle, false, paint);
    }
}
