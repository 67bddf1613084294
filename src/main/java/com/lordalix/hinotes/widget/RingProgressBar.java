/*
 * Draws a full background ring and, over it, an arc clockwise from the top whose sweep is
 * mProgress percent of 360 degrees. setProgress sets the drawn value at once. setTargetProgress
 * only moves the goal: each onDraw steps mProgress one unit toward it and asks for another frame
 * until the two match.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0 to 100). The drawn progress moves one step a frame towards the target, so a
 * new target animates.
 */
public class RingProgressBar extends View {
    int mProgress;
    int mTargetProgress;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingProgressBar(Context context) {
        super(context);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float stroke = 3 * d;
        // The oval is inset by half the stroke because the stroke is centred on the oval's edge,
        // so this keeps it inside the view.
        RectF oval = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawArc(oval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#3783F5"));
        // The sweep uses mProgress clamped to 0..100, starting at -90 (twelve o'clock). For
        // example, 25 gives a 90 degree arc ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(100, mProgress)) / 100f, false, mPaint);
        // The step comes after drawing, so a move from 10 to 40 takes 30 frames. setProgress
        // leaves mTargetProgress as it is, so when the two differ the ring animates from the new
        // value back toward the old target.
        if (mProgress != mTargetProgress) {
            mProgress += mProgress < mTargetProgress ? 1 : -1;
            postInvalidateOnAnimation();
        }
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void setTargetProgress(int targetProgress) {
        this.mTargetProgress = targetProgress;
        invalidate();
    }
}
