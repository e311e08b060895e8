/*
 * Draws a progress ring: a full grey circle and a rounded blue arc with the same stroke, both
 * fitted into the largest centred square. setSweepAngle stores the target and the start,
 * animateProgress then steps drawnAngle from 0 to that target and redraws on each step, and onDraw
 * only ever paints drawnAngle.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a blue arc over it. setSweepAngle sets the arc (360 is the full ring) and
 * animateProgress draws it growing from empty to that angle.
 */
public class CircleBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float sweepAngle;
    /**
     * This is what onDraw paints. It stays 0, so no arc shows, until animateProgress runs.
     */
    private float drawnAngle;
    private int startAngle;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp in pixels, e.g. 20px at density 2. Both paints share this width, so the arc covers
        // the ring exactly.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#5290F1"));
    }

    /**
     * @param sweepAngle the arc in degrees; above 360 the ring is drawn full
     * @param startAngle where the arc starts, in degrees clockwise from the top
     */
    public void setSweepAngle(float sweepAngle, int startAngle) {
        this.sweepAngle = Math.min(sweepAngle, 360f);
        this.startAngle = startAngle;
    }

    /**
     * Grows the arc from 0 to the angle last set, over one second.
     */
    public void animateProgress() {
        // The target is read here, so setSweepAngle must come first; a later call only changes the
        // next animation.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, sweepAngle);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke inside the view, e.g. a 200x300 view with
        // a 20px stroke gets the oval 10,60,190,240.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Canvas angles start at 3 o'clock, so subtracting 90 puts startAngle 0 at the top.
        canvas.drawArc(oval, startAngle - 90, drawnAngle, false, arcPaint);
    }
}
