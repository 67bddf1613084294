/*
 * The knob moves along a track that is inset by the knob radius at both ends. Progress maps
 * linearly to the knob's x position, and touches map back the same way. Every change goes through
 * setProgress, which clamps the value to mMix..MAX and redraws.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider from 0 to 100 with a round knob. A drag reports the new progress to the
 * listener; setProgress moves the knob without reporting. Progress never goes below the minimum
 * set with setMix.
 */
public class BaseballProgressView extends View {
    public static final float MAX = 100f;
    float mProgress;
    /**
     * Lower bound for the progress; it starts at 0 until setMix is called.
     */
    float mMix;
    OnProgressListener onProgressListener;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseballProgressView(Context context) {
        super(context);
    }

    public BaseballProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseballProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The knob radius is half the height, capped at 10 dp. Both onDraw and onTouchEvent inset the
     * track by this amount, so the knob never leaves the view.
     */
    float knobRadius() {
        return Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float r = knobRadius();
        float cy = getHeight() / 2f;
        float start = r;
        float end = getWidth() - r;
        // Example: with width 200 and r 10, start is 10 and end is 190, so progress 50 puts the
        // knob at x 100.
        float x = start + (end - start) * mProgress / MAX;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * d);
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawLine(start, cy, end, cy, mPaint);
        mPaint.setColor(Color.parseColor("#3783F5"));
        canvas.drawLine(start, cy, x, cy, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, r, mPaint);
        // The border is drawn at r - d/2 so that the 1 dp stroke, centred on the circle, stays
        // inside the knob's edge.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(d);
        mPaint.setColor(Color.parseColor("#3783F5"));
        canvas.drawCircle(x, cy, r - d / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stops a scrolling parent from taking the drag. The case falls through on
                // purpose, so the press itself also sets the progress.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float r = knobRadius();
                float w = getWidth() - 2 * r;
                // This inverts onDraw's mapping: x = r gives 0 and x = width - r gives 100. Points
                // outside are clamped by setProgress, and a track of zero or negative width yields
                // 0.
                float p = w <= 0 ? 0 : (event.getX() - r) / w * MAX;
                setProgress(p);
                if (onProgressListener != null) {
                    // The listener gets the clamped value, not the raw p.
                    onProgressListener.onProgress(mProgress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * If the new minimum is above the current value, the progress is pulled up to it without
     * calling the listener.
     */
    public void setMix(float mix) {
        this.mMix = mix;
        if (mProgress < mix) {
            setProgress(mix);
        }
    }

    public void setProgress(float progress) {
        if (progress < mMix) {
            progress = mMix;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        this.mProgress = progress;
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }
}
