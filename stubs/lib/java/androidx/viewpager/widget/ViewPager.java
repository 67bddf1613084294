// Stand-in for androidx.viewpager ViewPager: pages side by side, the current one and its neighbours instantiated from the adapter, swiped by drag or set with setCurrentItem.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * Only idle and dragging exist here; the real class also has SCROLL_STATE_SETTLING, 2, which
     * this stub never reports because a released drag jumps straight to its page.
     */
    public static final int SCROLL_STATE_DRAGGING = 1;

    static class ItemInfo {
        Object object;
        int position;
    }

    PagerAdapter mAdapter;
    int mCurItem;
    int mOffscreenPageLimit = 1;
    final ArrayList<ItemInfo> mItems = new ArrayList<>();
    final List<OnPageChangeListener> mPageListeners = new ArrayList<>();
    final List<OnAdapterChangeListener> mAdapterListeners = new ArrayList<>();
    boolean mFirstLayout = true;
    boolean mInLayout;
    boolean mDragging;
    float mDownX, mDownY, mLastX;
    final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(@Nullable PagerAdapter adapter) {
        PagerAdapter old = mAdapter;
        if (old != null) {
            old.unregisterDataSetObserver(mObserver);
            for (ItemInfo ii : mItems) {
                old.destroyItem(this, ii.position, ii.object);
            }
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            if (!mFirstLayout) {
                populate();
            }
            requestLayout();
        }
        for (OnAdapterChangeListener l : new ArrayList<>(mAdapterListeners)) {
            l.onAdapterChanged(this, old, adapter);
        }
    }

    @Nullable
    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOffscreenPageLimit(int limit) {
        // Values below 1 become 1 silently, and populate runs even when the limit is unchanged;
        // the real class logs a warning and repopulates only on a change.
        mOffscreenPageLimit = Math.max(1, limit);
        if (!mFirstLayout) {
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, !mFirstLayout);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored and the page is always set at once; the real class animates the
        // move when it is true.
        setCurrentItemInternal(item, false);
    }

    void setCurrentItemInternal(int item, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean selected = item != mCurItem;
        if (!selected && !always && !mFirstLayout) {
            return;
        }
        mCurItem = item;
        if (mFirstLayout) {
            if (selected) {
                for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                    l.onPageSelected(item);
                }
            }
            requestLayout();
            return;
        }
        populate();
        if (selected) {
            for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                l.onPageSelected(item);
            }
        }
        scrollTo(item * pageWidth(), 0);
        for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
            l.onPageScrolled(item, 0, 0);
        }
    }

    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mPageListeners.add(listener);
    }

    public void addOnAdapterChangeListener(@NonNull OnAdapterChangeListener listener) {
        mAdapterListeners.add(listener);
    }

    int pageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** Keeps the current page and offscreenPageLimit pages each side instantiated; destroys the rest. */
    void populate() {
        // Unlike the real class, this runs before the view is attached to a window, and it never
        // calls the adapter's startUpdate or finishUpdate around the changes.
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        if (count == 0) {
            return;
        }
        addItem(mCurItem);
        for (int p = mCurItem - 1; p >= start; p--) {
            addItem(p);
        }
        for (int p = mCurItem + 1; p <= end; p++) {
            addItem(p);
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) {
            mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        }
    }

    private void addItem(int position) {
        if (infoForPosition(position) == null) {
            ItemInfo ii = new ItemInfo();
            ii.position = position;
            ii.object = mAdapter.instantiateItem(this, position);
            mItems.add(ii);
        }
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCur = mCurItem;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
                if (ii.position == mCurItem) {
                    newCur = Math.max(0, Math.min(mCurItem, count - 1));
                }
            } else if (newPos != ii.position) {
                if (ii.position == mCurItem) {
                    newCur = newPos;
                }
                ii.position = newPos;
            }
        }
        boolean selected = newCur != mCurItem;
        mCurItem = Math.max(0, Math.min(newCur, count - 1));
        populate();
        if (selected) {
            for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                l.onPageSelected(mCurItem);
            }
        }
        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        populate();
        mInLayout = false;
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is placed at its page index times the full page width; decor views and
            // adapter page-width factors of the real class are not handled.
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii != null && child.getVisibility() != GONE) {
                int left = getPaddingLeft() + ii.position * w;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!mDragging) {
            scrollTo(mCurItem * w, 0);
        }
        if (mFirstLayout) {
            mFirstLayout = false;
            for (OnPageChangeListener listener : new ArrayList<>(mPageListeners)) {
                listener.onPageScrolled(mCurItem, 0, 0);
            }
        }
    }

    // ---- swiping ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)
                        && !canScroll(this, false, (int) (ev.getX() - mDownX), (int) ev.getX(), (int) ev.getY())) {
                    startDrag(ev.getX());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDrag(x);
                }
                if (mDragging) {
                    int w = pageWidth();
                    int max = (mAdapter.getCount() - 1) * w;
                    int sx = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - x));
                    scrollTo(sx, 0);
                    mLastX = x;
                    if (w > 0) {
                        int position = sx / w;
                        int offsetPixels = sx - position * w;
                        for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                            l.onPageScrolled(position, offsetPixels / (float) w, offsetPixels);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    float moved = mDownX - x;
                    int target = mCurItem;
                    // The target comes only from a fixed fifth of the page width, with no velocity
                    // or fling distance as the real class uses; for a 500-pixel page, a drag of
                    // more than 100 pixels to the left moves one page forward.
                    if (moved > pageWidth() / 5f) {
                        target++;
                    } else if (moved < -pageWidth() / 5f) {
                        target--;
                    }
                    setCurrentItemInternal(target, true);
                    for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                        l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Whether a view under the finger can itself scroll horizontally by dx; then the page is left alone. */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = v.getScrollX();
            int sy = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + sx >= child.getLeft() && x + sx < child.getRight() && y + sy >= child.getTop() && y + sy < child.getBottom()
                        && canScroll(child, true, dx, x + sx - child.getLeft(), y + sy - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
            l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter);
    }
}
