/*
 * Backs a ViewPager with a fixed list of page views and a matching list of titles. Pages are added
 * to and removed from the container as the pager asks, and each View serves as its own key.
 */
package com.lordalix.hinotes.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CreateMenuAdapter extends PagerAdapter {
    List<View> layouts;
    List<String> titles;

    public CreateMenuAdapter(List<View> layouts, List<String> titles) {
        this.layouts = layouts;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the same stored View each time. It must have been removed by destroyItem before it
        // is added again.
        container.addView(layouts.get(position));
        return layouts.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the page View itself as the key.
        return view == object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched to pages by index, so titles needs at least as many entries as
        // layouts.
        return titles.get(position);
    }
}
