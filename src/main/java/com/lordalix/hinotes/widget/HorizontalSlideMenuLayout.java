package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Foldable action bar: a horizontal scroller whose single child is at least as wide as the
 * content width given, so it can be scrolled fully left or fully right.
 */
public class HorizontalSlideMenuLayout extends HorizontalScrollView {
    int mContentWidth;

    public HorizontalSlideMenuLayout(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public HorizontalSlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public HorizontalSlideMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
    }

    public void setContentWidth(int contentWidth) {
        this.mContentWidth = contentWidth;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.setMinimumWidth(contentWidth);
            child.requestLayout();
        }
    }

    /**
     * Shows the end of the bar (the folded-away items).
     */
    public void scrollToLeft() {
        smoothScrollTo(getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0, 0);
    }

    /**
     * Shows the start of the bar again.
     */
    public void scrollToRight() {
        smoothScrollTo(0, 0);
    }
}
