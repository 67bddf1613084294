/*
 * Draws a gauge in the largest centred square of the view, with the icon scaled to half that
 * square. Each setter stores its value and calls postInvalidate, so it may be called off the UI
 * thread. onDraw reads the fields on the next frame.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round gauge with an icon in the centre: a grey ring and an arc for the progress (0 to 100) in
 * the progress colour. The effect style adds a faint disc of the progress colour behind the
 * icon.
 */
public class DeviceStatusView extends View {
    /**
     * The value is not clamped when set; onDraw limits only the drawn sweep to 0..100.
     */
    int mProgress;
    int mProgressColor = Color.parseColor("#3BD396");
    boolean mEffectStyle;
    Drawable mCenterImg;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeviceStatusView(Context context) {
        super(context);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float stroke = 4 * d;
        float size = Math.min(getWidth(), getHeight());
        // The oval is inset by half the 4 dp stroke so that the ring, centred on it, stays inside
        // the square. Example: at density 2 in a 200x100 view, size is 100, stroke is 8, and the
        // oval is (54,4)-(146,96).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        RectF oval = new RectF(left, top, left + size - stroke, top + size - stroke);
        if (mEffectStyle) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mProgressColor);
            // setAlpha must come after setColor, because setColor replaces the alpha too.
            mPaint.setAlpha(30);
            canvas.drawOval(oval, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawArc(oval, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // The arc starts at -90 degrees, which is 12 o'clock, and runs clockwise. Example:
        // progress 25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(100, mProgress)) / 100f, false, mPaint);
        if (mCenterImg != null) {
            // Example: a gauge size of 100 gives a 50 px icon centred in the view.
            int s = (int) (size / 2);
            int l = (getWidth() - s) / 2;
            int t = (getHeight() - s) / 2;
            mCenterImg.setBounds(l, t, l + s, t + s);
            mCenterImg.draw(canvas);
        }
    }

    public void setCenterImgResources(int resId) {
        // Context.getDrawable(int) needs API level 21 or later.
        mCenterImg = getContext().getDrawable(resId);
        postInvalidate();
    }

    public void setEffectStyle(boolean effectStyle) {
        this.mEffectStyle = effectStyle;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
        postInvalidate();
    }
}
