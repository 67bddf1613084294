/*
 * Draws a pen-width preset as a disc in the background colour with a centred dark dot sized from
 * the width, plus an outline ring while selected. Each setter stores its value and invalidates, so
 * onDraw repaints from the fields.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round pen-width preset: a light disc with a dark dot whose size follows the width (0.1 to 2.0
 * mm fills 10% to 100% of the disc), and a blue ring when selected.
 */
public class PenWidthView extends View {
    int mBgColor = Color.WHITE;
    float mPenWidth = 0.5f;
    boolean mIsSelect;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenWidthView(Context context) {
        super(context);
    }

    public PenWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc fits the shorter side of the view.
        float r = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.parseColor("#333333"));
        // The dot scales the disc radius less a 4dp margin by width/2, clamped to 0.1..1. For
        // example, 0.5 gives 25%, anything at or below 0.2 gives 10%, and anything above 2.0 stays
        // full.
        float dot = (r - 4 * d) * Math.max(0.1f, Math.min(1f, mPenWidth / 2f));
        // Keeps at least a 1dp dot, so a tiny view still shows one.
        canvas.drawCircle(cx, cy, Math.max(d, dot), mPaint);
        if (mIsSelect) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(d);
            mPaint.setColor(Color.parseColor("#3783F5"));
            // Inset by half the stroke width so the ring stays inside the disc's edge.
            canvas.drawCircle(cx, cy, r - d / 2, mPaint);
        }
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
        invalidate();
    }

    public void setPenWidth(float penWidth) {
        this.mPenWidth = penWidth;
        invalidate();
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        this.mIsSelect = select;
        invalidate();
    }
}
