/*
 * Takes over a downward drag that began in the head area and moves the whole layout with
 * setTranslationY to follow the finger. On release it either calls the dismiss listener, when the
 * drag went past the limit, or animates back to rest. onInterceptTouchEvent and onTouchEvent share
 * the down position and mIsDragging. Whichever of them saw ACTION_DOWN records the point that
 * later moves are measured from.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Sheet that follows a downward drag started near its top and calls the dismiss listener when
 * it is dragged down far enough; otherwise it springs back.
 */
public class SlideTopLayout extends FrameLayout {
    OnDismissListener onDismissListener;
    float mDownX;
    float mDownY;
    /**
     * The down point in this view's own coordinates, used only for the head test. Distances use
     * raw screen coordinates because the translation moves the view, and with it the local
     * coordinates, under the finger.
     */
    float mDownLocalY;
    boolean mIsDragging;
    int mTouchSlop;

    public SlideTopLayout(Context context) {
        super(context);
        init();
    }

    public SlideTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Only drags that start in the top 80dp (the sheet's head) move the sheet, so lists inside it
     * keep their own scrolling.
     */
    private boolean isInHead(float y) {
        // For example, at density 3 the head is 240 px tall.
        return y < 80 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDownLocalY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                float dx = ev.getRawX() - mDownX;
                // Intercepts only a drag that is downward by more than the touch slop and more
                // vertical than horizontal. Upward and sideways moves stay with the children.
                if (isInHead(mDownLocalY) && dy > mTouchSlop && dy > Math.abs(dx)) {
                    mIsDragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // ACTION_DOWN reaches this method only when no child consumed it. A down inside
                // the head starts dragging at once.
                mIsDragging = isInHead(event.getY());
                return mIsDragging || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    // Clamped at 0 so the sheet never moves above its resting place.
                    setTranslationY(Math.max(0, event.getRawY() - mDownY));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    float moved = event.getRawY() - mDownY;
                    // A quarter of the sheet (at least 100dp) closes it.
                    float limit = Math.max(getHeight() / 4f, 100 * getResources().getDisplayMetrics().density);
                    // For example, a 1200 px sheet at density 3 gives max(300, 300) = 300 px. A
                    // CANCEL, or a missing listener, always springs back whatever the distance.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && moved > limit && onDismissListener != null) {
                        onDismissListener.onDismiss();
                        // The translation is reset at once, so the layout sits at rest if it is
                        // shown again.
                        setTranslationY(0);
                    } else {
                        animate().translationY(0).setDuration(150).start();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
