/*
 * Draws a full-size rounded track, then a filled rounded bar from the left whose width is the
 * clamped percentage of the view's width. setProgress uses postInvalidate, so it may be called
 * from a thread other than the UI thread.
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
 * Rounded horizontal progress bar, progress in percent (0 to 100).
 */
public class SynProgressView extends View {
    float mProgress;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SynProgressView(Context context) {
        super(context);
    }

    public SynProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SynProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, mPaint);
        float w = getWidth() * Math.max(0, Math.min(100, mProgress)) / 100f;
        if (w > 0) {
            mPaint.setColor(Color.parseColor("#3783F5"));
            // The bar is at least 2r wide, so a small value still shows as a full pill. For
            // example, width 200, height 10 and progress 2 give w = 4, but the bar is drawn 10
            // wide.
            canvas.drawRoundRect(new RectF(0, 0, Math.max(w, 2 * r), getHeight()), r, r, mPaint);
        }
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        postInvalidate();
    }
}
