// Stand-in for androidx.recyclerview RecyclerView: a ViewGroup that keeps a holder for every adapter item, lays them out as its layout manager says (linear or grid) and scrolls by drag.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    Adapter mAdapter;
    LayoutManager mLayout;
    /** One holder per adapter position; null until created at the next layout. */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    boolean mDataSetChanged;
    final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    final ArrayList<OnChildAttachStateChangeListener> mAttachListeners = new ArrayList<>();
    final ArrayList<OnItemTouchListener> mItemTouchListeners = new ArrayList<>();
    OnItemTouchListener mInterceptingListener;
    final State mState = new State();
    final Observer mObserver = new Observer();
    int mContentWidth, mContentHeight;
    final int mTouchSlop;
    float mDownX, mDownY, mLastX, mLastY;
    boolean mDragging;

    public RecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        removeAllHolders();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        mDataSetChanged = true;
        requestLayout();
    }

    @Nullable
    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout == mLayout) {
            return;
        }
        removeAllHolders();
        // No check that the manager is free; the library throws IllegalArgumentException when the
        // manager is already attached to another RecyclerView.
        mLayout = layout;
        mDataSetChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(@NonNull ItemDecoration decor) {
        mDecorations.add(decor);
        requestLayout();
    }

    public void addOnChildAttachStateChangeListener(@NonNull OnChildAttachStateChangeListener listener) {
        mAttachListeners.add(listener);
    }

    public void addOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        mItemTouchListeners.add(listener);
    }

    /** No fling runs here, so there is nothing to stop. */
    public void stopScroll() {
    }

    public int getChildAdapterPosition(@NonNull View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    /**
     * A view that is not one of the held rows gives null here; the library throws
     * IllegalArgumentException when the view has some other parent.
     */
    public ViewHolder getChildViewHolder(@NonNull View child) {
        for (ViewHolder holder : mHolders) {
            if (holder != null && holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    @Nullable
    public View findChildViewUnder(float x, float y) {
        x += getScrollX();
        y += getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    // ---- holders ----

    private void removeAllHolders() {
        for (ViewHolder holder : mHolders) {
            if (holder != null) {
                detachHolder(holder, false);
            }
        }
        mHolders.clear();
    }

    void detachHolder(ViewHolder holder, boolean inLayout) {
        holder.mPosition = NO_POSITION;
        holder.mOwner = null;
        if (holder.itemView.getParent() == this) {
            if (inLayout) {
                removeViewInLayout(holder.itemView);
            } else {
                removeView(holder.itemView);
            }
            for (OnChildAttachStateChangeListener l : new ArrayList<>(mAttachListeners)) {
                l.onChildViewDetachedFromWindow(holder.itemView);
            }
        }
    }

    void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i) != null) {
                mHolders.get(i).mPosition = i;
            }
        }
    }

    /** Brings the holders in line with the adapter: creates, binds and adds what is missing. */
    @SuppressWarnings("unchecked")
    void syncHolders() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        if (mDataSetChanged || mHolders.size() != count) {
            mDataSetChanged = false;
            while (mHolders.size() > count) {
                ViewHolder holder = mHolders.remove(mHolders.size() - 1);
                if (holder != null) {
                    detachHolder(holder, true);
                }
            }
            for (ViewHolder holder : mHolders) {
                if (holder != null) {
                    holder.mNeedsBind = true;
                }
            }
            while (mHolders.size() < count) {
                mHolders.add(null);
            }
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder = mHolders.get(i);
            int type = mAdapter.getItemViewType(i);
            if (holder != null && holder.mItemViewType != type) {
                detachHolder(holder, true);
                holder = null;
            }
            if (holder == null) {
                // Unlike the library, which makes views only for rows on screen and recycles them,
                // this stub keeps a holder for every item and creates one only when a position has
                // none or its view type changed.
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
                holder.mNeedsBind = true;
                mHolders.set(i, holder);
            }
            holder.mPosition = i;
            holder.mOwner = this;
            if (holder.mNeedsBind) {
                holder.mNeedsBind = false;
                mAdapter.onBindViewHolder(holder, i);
            }
            if (holder.itemView.getParent() != this) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                } else if (!checkLayoutParams(lp)) {
                    lp = generateLayoutParams(lp);
                }
                addViewInLayout(holder.itemView, -1, lp, true);
                for (OnChildAttachStateChangeListener l : new ArrayList<>(mAttachListeners)) {
                    l.onChildViewAttachedToWindow(holder.itemView);
                }
            }
        }
    }

    class Observer extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Accepted at any time here; the library throws IllegalStateException when a change is
            // reported while it is computing a layout or scrolling.
            mDataSetChanged = true;
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount && i < mHolders.size(); i++) {
                if (mHolders.get(i) != null) {
                    mHolders.get(i).mNeedsBind = true;
                }
            }
            // No item animator runs here, so changed rows are simply rebound in place; the
            // library's default item animator cross-fades them.
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (!mDataSetChanged && positionStart >= 0 && positionStart <= mHolders.size()) {
                for (int i = 0; i < itemCount; i++) {
                    mHolders.add(positionStart, null);
                }
                renumber();
            }
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!mDataSetChanged) {
                for (int i = 0; i < itemCount && positionStart >= 0 && positionStart < mHolders.size(); i++) {
                    ViewHolder holder = mHolders.remove(positionStart);
                    if (holder != null) {
                        detachHolder(holder, false);
                    }
                }
                renumber();
            }
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (!mDataSetChanged && fromPosition >= 0 && fromPosition < mHolders.size()
                    && toPosition >= 0 && toPosition < mHolders.size()) {
                // Moves one holder whatever itemCount says; the library accepts only an itemCount
                // of 1 for a move and throws IllegalArgumentException otherwise.
                mHolders.add(toPosition, mHolders.remove(fromPosition));
                renumber();
            }
            requestLayout();
        }
    }

    // ---- measure and layout ----

    /** The same rule as LayoutManager.getChildMeasureSpec: in the scroll direction a child may be as long as it likes. */
    static int childSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
        int size = Math.max(0, parentSize - padding);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (canScroll) {
            if (childDimension == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (parentMode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(childDimension == LayoutParams.MATCH_PARENT ? size : 0, MeasureSpec.UNSPECIFIED);
        }
        if (childDimension == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, parentMode);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    Rect insetsFor(View child) {
        Rect insets = new Rect();
        Rect tmp = new Rect();
        // Decorations only add offsets here; this stub has no drawing hooks, while the library
        // also calls onDraw and onDrawOver on each decoration.
        for (ItemDecoration decor : mDecorations) {
            tmp.setEmpty();
            decor.getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only a LinearLayoutManager or a subclass gets items; with any other manager no holders
        // are created and the list stays empty, whereas the library lets every LayoutManager lay
        // out children.
        if (!(mLayout instanceof LinearLayoutManager)) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        syncHolders();
        LinearLayoutManager lm = (LinearLayoutManager) mLayout;
        boolean vertical = lm.mOrientation == VERTICAL;
        int spans = Math.max(1, lm.spans());
        // "main" is the scroll direction, "cross" the other one.
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossTotal = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int crossMode = MeasureSpec.getMode(crossSpec);
        int mainStart = vertical ? getPaddingTop() : getPaddingLeft();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();

        int cursor = mainStart;
        int maxCross = 0;
        int n = mHolders.size();
        for (int row = 0; row < n; row += spans) {
            int rowMain = 0;
            int end = Math.min(n, row + spans);
            for (int i = row; i < end; i++) {
                View child = mHolders.get(i).itemView;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                Rect in = insetsFor(child);
                mHolders.get(i).mInsets = in;
                int cell = spans == 1 ? crossTotal + crossPad : cellEnd(crossTotal, spans, i - row) - cellStart(crossTotal, spans, i - row);
                int cellPad = spans == 1 ? crossPad : 0;
                int hInsets = in.left + in.right + lp.leftMargin + lp.rightMargin;
                int vInsets = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
                int ws, hs;
                if (vertical) {
                    ws = childSpec(cell, crossMode, cellPad + hInsets, lp.width, false);
                    hs = childSpec(MeasureSpec.getSize(mainSpec), MeasureSpec.getMode(mainSpec), mainPad + vInsets, lp.height, true);
                } else {
                    ws = childSpec(MeasureSpec.getSize(mainSpec), MeasureSpec.getMode(mainSpec), mainPad + hInsets, lp.width, true);
                    hs = childSpec(cell, crossMode, cellPad + vInsets, lp.height, false);
                }
                child.measure(ws, hs);
                rowMain = Math.max(rowMain, vertical ? child.getMeasuredHeight() + vInsets : child.getMeasuredWidth() + hInsets);
            }
            for (int i = row; i < end; i++) {
                ViewHolder holder = mHolders.get(i);
                View child = holder.itemView;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                Rect in = holder.mInsets;
                int hInsets = in.left + in.right + lp.leftMargin + lp.rightMargin;
                int vInsets = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
                if (spans > 1) {
                    // Like GridLayoutManager, every cell of a row takes the row's length.
                    if (vertical && child.getMeasuredHeight() + vInsets != rowMain) {
                        child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(rowMain - vInsets, MeasureSpec.EXACTLY));
                    } else if (!vertical && child.getMeasuredWidth() + hInsets != rowMain) {
                        child.measure(MeasureSpec.makeMeasureSpec(rowMain - hInsets, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }
                int cellOffset = spans == 1 ? 0 : cellStart(crossTotal, spans, i - row);
                if (vertical) {
                    holder.mLeft = crossStart + cellOffset + in.left + lp.leftMargin;
                    holder.mTop = cursor + in.top + lp.topMargin;
                    maxCross = Math.max(maxCross, cellOffset + child.getMeasuredWidth() + hInsets);
                } else {
                    holder.mLeft = cursor + in.left + lp.leftMargin;
                    holder.mTop = crossStart + cellOffset + in.top + lp.topMargin;
                    maxCross = Math.max(maxCross, cellOffset + child.getMeasuredHeight() + vInsets);
                }
            }
            cursor += rowMain;
        }
        int contentMain = cursor - mainStart;
        if (spans > 1 && crossMode != MeasureSpec.UNSPECIFIED) {
            maxCross = crossTotal;
        }
        mContentWidth = vertical ? maxCross : contentMain;
        mContentHeight = vertical ? contentMain : maxCross;
        setMeasuredDimension(resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(mContentHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    private static int cellStart(int total, int spans, int index) {
        return total * index / spans;
    }

    private static int cellEnd(int total, int spans, int index) {
        return total * (index + 1) / spans;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!(mLayout instanceof LinearLayoutManager)) {
            return;
        }
        if (mDataSetChanged || mHolders.contains(null)) {
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        for (ViewHolder holder : mHolders) {
            View child = holder.itemView;
            child.layout(holder.mLeft, holder.mTop, holder.mLeft + child.getMeasuredWidth(), holder.mTop + child.getMeasuredHeight());
        }
        scrollBy(0, 0);
    }

    // ---- scrolling ----

    private int maxScrollX() {
        return Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, mContentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    @Override
    public void scrollBy(int x, int y) {
        boolean h = mLayout != null && mLayout.canScrollHorizontally();
        boolean v = mLayout != null && mLayout.canScrollVertically();
        int nx = h ? Math.max(0, Math.min(maxScrollX(), getScrollX() + x)) : 0;
        int ny = v ? Math.max(0, Math.min(maxScrollY(), getScrollY() + y)) : 0;
        if (nx != getScrollX() || ny != getScrollY()) {
            // This stub scrolls through View.scrollTo, so getScrollX and getScrollY change; the
            // library's RecyclerView ignores scrollTo, keeps both at zero and offsets its children
            // instead.
            scrollTo(nx, ny);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mContentWidth + getPaddingLeft() + getPaddingRight();
    }

    private boolean dispatchItemTouch(MotionEvent e) {
        int action = e.getActionMasked();
        if (mInterceptingListener != null) {
            mInterceptingListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mInterceptingListener = null;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInterceptingListener = null;
        }
        for (OnItemTouchListener l : mItemTouchListeners) {
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mInterceptingListener = l;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (dispatchItemTouch(e)) {
            mDragging = false;
            return true;
        }
        trackDrag(e);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchItemTouch(e)) {
            mDragging = false;
            return true;
        }
        if (mLayout == null) {
            return false;
        }
        trackDrag(e);
        return true;
    }

    private void trackDrag(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mLayout != null) {
                    boolean h = mLayout.canScrollHorizontally() && Math.abs(x - mDownX) > mTouchSlop;
                    boolean v = mLayout.canScrollVertically() && Math.abs(y - mDownY) > mTouchSlop;
                    if (h || v) {
                        mDragging = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mDragging) {
                    // No nested scrolling here; the library first offers each scroll step to
                    // nested-scrolling parents before using what is left.
                    scrollBy((int) (mLastX - x), (int) (mLastY - y));
                }
                mLastX = x;
                mLastY = y;
                break;
            default:
                if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // Lifting the finger just ends the drag: this stub has no fling, so scrolling
                    // stops at once, unlike the library, which keeps scrolling at the finger's
                    // speed.
                    mDragging = false;
                }
                break;
        }
    }

    // ---- layout params ----

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        if (mLayout == null) {
            throw new IllegalStateException("RecyclerView has no LayoutManager");
        }
        return mLayout.generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        if (mLayout == null) {
            throw new IllegalStateException("RecyclerView has no LayoutManager");
        }
        return mLayout.generateLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (mLayout == null) {
            throw new IllegalStateException("RecyclerView has no LayoutManager");
        }
        return mLayout.generateLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && mLayout.checkLayoutParams((LayoutParams) p);
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            // A second registration of the same observer is ignored here; the library's Observable
            // throws IllegalStateException for it.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            // Removing an observer that is not registered does nothing here; the library's
            // Observable throws IllegalStateException.
            mObservers.remove(observer);
        }

        private List<AdapterDataObserver> observers() {
            return new ArrayList<>(mObservers);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : observers()) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        @NonNull
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind = true;
        RecyclerView mOwner;
        int mLeft, mTop;
        Rect mInsets;

        public ViewHolder(@NonNull View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwner == null ? NO_POSITION : mPosition;
        }
    }

    public abstract static class LayoutManager {
        public abstract LayoutParams generateDefaultLayoutParams();

        public LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new LayoutParams(c, attrs);
        }

        public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            if (lp instanceof MarginLayoutParams) {
                return new LayoutParams((MarginLayoutParams) lp);
            }
            return new LayoutParams(lp);
        }

        public boolean checkLayoutParams(LayoutParams lp) {
            return lp != null;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(@NonNull View view);

        void onChildViewDetachedFromWindow(@NonNull View view);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e);

        void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener l : mItemTouchListeners) {
            l.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
