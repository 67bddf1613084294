// Stand-in for androidx.recyclerview ItemTouchHelper: long-press drag of a RecyclerView row; the row follows the finger and the callback's onMove is asked whenever it is over another row.
package androidx.recyclerview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    static final int ACTION_STATE_DRAG = 2;
    static final int DIRECTION_FLAG_COUNT = 8;

    final Callback mCallback;
    RecyclerView mRecyclerView;
    RecyclerView.ViewHolder mPressed;
    RecyclerView.ViewHolder mSelected;
    float mDownX, mDownY, mX, mY;
    int mDragFlags;
    int mStartLeft, mStartTop;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            RecyclerView.ViewHolder holder = mPressed;
            if (holder == null || mRecyclerView == null || !mCallback.isLongPressDragEnabled()) {
                return;
            }
            int flags = mCallback.getMovementFlags(mRecyclerView, holder);
            mDragFlags = (flags >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT)) & 0xff;
            if (mDragFlags == 0) {
                return;
            }
            mSelected = holder;
            mStartLeft = holder.itemView.getLeft() - mRecyclerView.getScrollX();
            mStartTop = holder.itemView.getTop() - mRecyclerView.getScrollY();
            holder.itemView.bringToFront();
            if (mRecyclerView.getParent() != null) {
                mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mX = e.getX();
                    mDownY = mY = e.getY();
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    mPressed = child == null ? null : rv.getChildViewHolder(child);
                    if (mPressed != null) {
                        rv.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mX = e.getX();
                    mY = e.getY();
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (mSelected == null && Math.hypot(mX - mDownX, mY - mDownY) > slop) {
                        cancelPress();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelPress();
                    finishDrag();
                    break;
                default:
                    break;
            }
            return mSelected != null;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (mSelected == null) {
                return;
            }
            mX = e.getX();
            mY = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveSelected();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishDrag();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public ItemTouchHelper(@NonNull Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.mItemTouchListeners.remove(mTouchListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(mTouchListener);
        }
    }

    private void finishDrag() {
        RecyclerView.ViewHolder selected = mSelected;
        mSelected = null;
        if (selected != null) {
            // Runs as soon as the finger lifts, so the row snaps back at once; the library first
            // animates the row to its place and calls clearView when that animation ends.
            mCallback.clearView(mRecyclerView, selected);
        }
    }

    private void cancelPress() {
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mLongPress);
        }
        mPressed = null;
    }

    /** Puts the dragged row under the finger and asks to move it onto the row its centre is over. */
    void moveSelected() {
        RecyclerView rv = mRecyclerView;
        View view = mSelected.itemView;
        float dx = (mDragFlags & (LEFT | RIGHT)) != 0 ? mX - mDownX : 0;
        float dy = (mDragFlags & (UP | DOWN)) != 0 ? mY - mDownY : 0;
        if ((mDragFlags & LEFT) == 0) dx = Math.max(0, dx);
        if ((mDragFlags & RIGHT) == 0) dx = Math.min(0, dx);
        if ((mDragFlags & UP) == 0) dy = Math.max(0, dy);
        if ((mDragFlags & DOWN) == 0) dy = Math.min(0, dy);
        float left = mStartLeft + rv.getScrollX() + dx;
        float top = mStartTop + rv.getScrollY() + dy;
        // No auto-scroll here: the library scrolls the list when a dragged row nears its edge,
        // while this stub leaves the list where it is.
        view.setTranslationX(left - view.getLeft());
        view.setTranslationY(top - view.getTop());
        if (rv.isLayoutRequested()) {
            // Rows are not in their new places yet; wait for the next move.
            return;
        }
        float cx = left + view.getWidth() / 2f;
        float cy = top + view.getHeight() / 2f;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child != view && cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()) {
                RecyclerView.ViewHolder target = rv.getChildViewHolder(child);
                if (target != null) {
                    // The result of onMove is ignored here; the library calls onMoved on the
                    // callback when onMove returns true.
                    mCallback.onMove(rv, mSelected, target);
                }
                break;
            }
        }
    }

    public abstract static class Callback {
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return ((swipeFlags | dragFlags) << 0) | (swipeFlags << DIRECTION_FLAG_COUNT)
                    | (dragFlags << (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT));
        }

        public abstract int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                       @NonNull RecyclerView.ViewHolder target);

        /**
         * Never called by this stub, which supports dragging only, so swipe flags from
         * getMovementFlags have no effect.
         */
        public abstract void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }
    }
}
