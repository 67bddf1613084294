// Stand-in for com.youth.banner Banner: shows its BannerAdapter's pages in a pager that advances every loop time while started, with its indicator at the bottom.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.Indicator;

public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends FrameLayout {
    private final ViewPager mPager;
    private BA mAdapter;
    private Indicator mIndicator;
    private long mLoopTime = 3000;
    private boolean mStarted;

    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter == null ? 0 : mAdapter.getItemCount();
            if (count > 1) {
                // After the last page this slides back to the first; the library's infinite loop
                // instead moves on to a copy of the first page and jumps without a slide.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, mLoopTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public Banner setAdapter(BA adapter) {
        mAdapter = adapter;
        // Made once per setAdapter, and it makes a fresh holder for each page; unlike the
        // library's ViewPager2, which follows the RecyclerView adapter's notify calls, this pager
        // is not told of changes to the BannerAdapter's data.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView.Adapter adapter = mAdapter;
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(container, adapter.getItemViewType(position));
                adapter.onBindViewHolder(holder, position);
                container.addView(holder.itemView);
                return holder.itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator();
        return this;
    }

    public Banner setIndicator(Indicator indicator) {
        if (mIndicator != null) {
            removeView(mIndicator.getIndicatorView());
        }
        mIndicator = indicator;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(indicator.getIndicatorView(), lp);
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            mIndicator.onPageChanged(mAdapter == null ? 0 : mAdapter.getItemCount(), mPager.getCurrentItem());
        }
    }

    public Banner setLoopTime(long loopTime) {
        mLoopTime = loopTime;
        return this;
    }

    public Banner start() {
        mStarted = true;
        removeCallbacks(mLoop);
        postDelayed(mLoop, mLoopTime);
        return this;
    }

    public Banner stop() {
        mStarted = false;
        removeCallbacks(mLoop);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // As the real banner does, the loop pauses while a finger is down.
        int action = ev.getActionMasked();
        if (mStarted && action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mLoop);
        } else if (mStarted && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(mLoop);
            postDelayed(mLoop, mLoopTime);
        }
        return super.dispatchTouchEvent(ev);
    }
}
