// Stand-in for Banner's CircleIndicator: a row of dots, the current page's dot wider and darker.
package com.youth.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleIndicator extends View implements Indicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mNormalWidth;
    private final float mSelectedWidth;
    private final float mSpace;
    private int mCount;
    private int mCurrent;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalWidth = dp(5);
        mSelectedWidth = dp(7);
        mSpace = dp(5);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public void onPageChanged(int count, int currentPosition) {
        mCount = count;
        mCurrent = currentPosition;
        setVisibility(count > 1 ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCount <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        int width = (int) ((mCount - 1) * (mNormalWidth + mSpace) + mSelectedWidth);
        setMeasuredDimension(width, (int) mSelectedWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        for (int i = 0; i < mCount; i++) {
            boolean selected = i == mCurrent;
            float width = selected ? mSelectedWidth : mNormalWidth;
            // Colours and sizes are fixed in this stub, while Banner's CircleIndicator reads them
            // from its IndicatorConfig.
            mPaint.setColor(selected ? 0x88000000 : 0x88FFFFFF);
            canvas.drawCircle(left + width / 2, mSelectedWidth / 2, width / 2, mPaint);
            left += width + mSpace;
        }
    }
}
