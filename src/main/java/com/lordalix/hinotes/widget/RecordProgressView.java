/*
 * Draws a grey track, a blue filled part and a round thumb placed by the ratio of current to max
 * progress, and turns a touch's x back into a progress value. onDraw and onTouchEvent use the same
 * thumb radius and usable width, so a touched point and the drawn thumb agree.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordalix.hinotes.widget.itf.OnProgressListener;

/**
 * Seekable playback bar. A drag reports its progress with isTouching true; setCurrentProgress
 * reports with isTouching false.
 */
public class RecordProgressView extends View {
    long mMaxProgress;
    long mCurrentProgress;
    OnProgressListener onProgressListener;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        // The thumb radius is 6dp, or half the height if the view is shorter.
        float r = Math.min(getHeight() / 2f, 6 * d);
        float cy = getHeight() / 2f;
        // The thumb centre runs from r to width minus r, so it is never clipped. For width 200, r
        // 10 and progress 30 of 60, x = 10 + 180 × 0.5 = 100. A max of 0 or less pins the thumb at
        // the start instead of dividing by zero.
        float x = r + (getWidth() - 2 * r) * (mMaxProgress <= 0 ? 0 : (float) mCurrentProgress / mMaxProgress);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * d);
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawLine(r, cy, getWidth() - r, cy, mPaint);
        mPaint.setColor(Color.parseColor("#3783F5"));
        canvas.drawLine(r, cy, x, cy, mPaint);
        canvas.drawCircle(x, cy, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = Math.min(getHeight() / 2f, 6 * getResources().getDisplayMetrics().density);
        float w = getWidth() - 2 * r;
        // This inverts the mapping in onDraw: x at r gives 0 and x at width minus r gives max.
        long p = w <= 0 ? 0 : (long) ((event.getX() - r) / w * mMaxProgress);
        // Clamping keeps drags beyond either end within 0..max.
        p = Math.max(0, Math.min(mMaxProgress, p));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onProgressListener != null) {
                    onProgressListener.onStartTrackingTouch();
                }
            // ACTION_DOWN falls through to here, so the first touch also moves the thumb and
            // reports its progress.
            case MotionEvent.ACTION_MOVE:
                mCurrentProgress = p;
                invalidate();
                if (onProgressListener != null) {
                    onProgressListener.onProgress(p, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentProgress = p;
                invalidate();
                if (onProgressListener != null) {
                    onProgressListener.onStopTrackingTouch();
                }
                return true;
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event);
    }

    public void setMaxProgress(long maxProgress) {
        this.mMaxProgress = maxProgress;
        invalidate();
    }

    public long getMaxProgress() {
        return mMaxProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        this.mCurrentProgress = currentProgress;
        // postInvalidate lets this be called from a thread other than the UI thread, such as a
        // playback timer.
        postInvalidate();
        if (onProgressListener != null) {
            onProgressListener.onProgress(currentProgress, false);
        }
    }

    public long getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }
}
