// Stand-in for WeSwipe: attached to a RecyclerView, it lets a row whose ViewHolder implements SwipeLayoutTypeCallBack be dragged left to reveal what lies under it; one row is open at a time.
package cn.we.swipe.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Records the row under each touch-down and, once a move goes past the touch slop and further
 * sideways than up or down, intercepts the gesture. onTouchEvent then slides that row's
 * needSwipeLayout view between 0 and minus getSwipeWidth, and on release snaps it fully open or
 * shut. mOpen holds the single open row, which recoverAll resets.
 */
public class WeSwipe {
    private RecyclerView mRecyclerView;
    private WeSwipeHelper.SwipeLayoutTypeCallBack mOpen;
    private WeSwipeHelper.SwipeLayoutTypeCallBack mTouched;
    private boolean mSwiping;
    private float mDownX, mDownY, mStartTranslation;

    public static WeSwipe attach(RecyclerView recyclerView) {
        WeSwipe weSwipe = new WeSwipe();
        weSwipe.mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(weSwipe.mListener);
        return weSwipe;
    }

    /** Closes every open row. */
    public void recoverAll() {
        if (mOpen != null) {
            mOpen.needSwipeLayout().setTranslationX(0);
            mOpen = null;
        }
    }

    private static boolean isOn(View view, MotionEvent e) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return e.getRawX() >= location[0] && e.getRawX() < location[0] + view.getWidth()
                && e.getRawY() >= location[1] && e.getRawY() < location[1] + view.getHeight();
    }

    private final RecyclerView.OnItemTouchListener mListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mSwiping = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
                    mTouched = holder instanceof WeSwipeHelper.SwipeLayoutTypeCallBack ? (WeSwipeHelper.SwipeLayoutTypeCallBack) holder : null;
                    // A touch anywhere but on the revealed part of the open row closes it.
                    if (mOpen != null && (mOpen != mTouched || isOn(mOpen.onScreenView(), e))) {
                        recoverAll();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - mDownX;
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (mTouched != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                        mSwiping = true;
                        mDownX = e.getX();
                        mStartTranslation = mTouched.needSwipeLayout().getTranslationX();
                        if (rv.getParent() != null) {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            return mSwiping;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (mTouched == null) {
                return;
            }
            View view = mTouched.needSwipeLayout();
            float width = mTouched.getSwipeWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(Math.max(-width, Math.min(0, mStartTranslation + e.getX() - mDownX)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Past half the width the row stays open, otherwise it closes again.
                    boolean open = view.getTranslationX() < -width / 2;
                    view.setTranslationX(open ? -width : 0);
                    mOpen = open ? mTouched : null;
                    mSwiping = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };
}
