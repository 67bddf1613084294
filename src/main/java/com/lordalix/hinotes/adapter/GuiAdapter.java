/*
 * Backs a ViewPager with one GuiLayout page per GuiBeen, built fresh each time the pager asks for
 * it and removed when the pager drops it.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lordalix.hinotes.been.GuiBeen;
import com.lordalix.hinotes.widget.GuiLayout;

import java.util.List;

public class GuiAdapter extends PagerAdapter {
    Context context;
    List<GuiBeen> data;

    public GuiAdapter(Context context, List<GuiBeen> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Builds a new GuiLayout on each call rather than reusing pages, so page state is not kept
        // once a page is destroyed.
        GuiLayout layout = new GuiLayout(context,data.get(position));
        container.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
        // all current pages from data.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
