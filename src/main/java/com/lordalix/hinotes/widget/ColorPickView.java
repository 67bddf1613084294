/*
 * Draws a filled circle in mShowColor with a 1 dp grey border. When selected, it adds a blue ring
 * at the outer edge and shrinks the swatch inside it. Both setters redraw at once.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round colour swatch with a thin grey border, and a blue ring when selected.
 */
public class ColorPickView extends View {
    int mShowColor = Color.WHITE;
    boolean mIsSelect;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickView(Context context) {
        super(context);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves 1 dp so that the 2 dp selection ring, centred on r, still fits inside
        // the view.
        float r = Math.min(cx, cy) - d;
        if (mIsSelect) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * d);
            mPaint.setColor(Color.parseColor("#3783F5"));
            canvas.drawCircle(cx, cy, r, mPaint);
            // Example: the ring's inner edge sits at r - 1 dp, while the swatch border's outer
            // edge sits at r - 3.5 dp, which leaves a 2.5 dp gap.
            r -= 4 * d;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mShowColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        // The border is drawn after the fill so that it lies on top of the swatch edge, which
        // keeps a white swatch visible.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(d);
        mPaint.setColor(Color.parseColor("#E1E3E6"));
        canvas.drawCircle(cx, cy, r, mPaint);
    }

    public void setShowColor(int showColor) {
        this.mShowColor = showColor;
        invalidate();
    }

    public int getShowColor() {
        return mShowColor;
    }

    public void setSelect(boolean select) {
        this.mIsSelect = select;
        invalidate();
    }
}
