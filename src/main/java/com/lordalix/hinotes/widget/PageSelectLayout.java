/*
 * Builds a picker panel with five background-color swatches above a grid of ten page-style
 * thumbnails. initView restores the saved color and default page code through SPUtil, then marks
 * the matching swatch and tints the thumbnails. A swatch click stores the new color, recolors the
 * grid and reports the current page resource and color to the listener. A thumbnail click reports
 * that item's resource with the current color. The tv_apply_bg_color click also stores the
 * selected page's code as the default.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.adapter.PageBgAdapter;
import com.lordalix.hinotes.been.PageBeen;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PageSelectLayout extends LinearLayout implements View.OnClickListener {
    RecyclerView mPageRecycler;
    PageBgAdapter mAdapter;
    /**
     * Color swatches; each shows one fixed color set in initView, and setSelectColor marks the
     * swatch whose color equals the current one.
     */
    ColorPickView mPick1, mPick2, mPick3, mPick4, mPick5;

    OnPageSelectListener onPageSelectListener;
    /**
     * Current background color passed to the listener; initView replaces this white start value
     * with the saved one, and the swatch cases of onClick change it.
     */
    int selectColor = Color.WHITE;

    public PageSelectLayout(Context context) {
        super(context);
        initView();
    }

    public PageSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this layout makes the inflated views its children, which the findViewById
        // calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.page_layout_select, this, true);

        mPageRecycler = findViewById(R.id.recycler_page_bg);

        mPick1 = findViewById(R.id.cp_pick1);
        mPick2 = findViewById(R.id.cp_pick2);
        mPick3 = findViewById(R.id.cp_pick3);
        mPick4 = findViewById(R.id.cp_pick4);
        mPick5 = findViewById(R.id.cp_pick5);

        //定义展示的颜色
        mPick1.setShowColor(Color.WHITE);
        mPick2.setShowColor(Color.parseColor("#333333"));
        mPick3.setShowColor(Color.parseColor("#f7f6e9"));
        mPick4.setShowColor(Color.parseColor("#cee5c9"));
        mPick5.setShowColor(Color.parseColor("#daf0fb"));

        // Falls back to white when no color has been saved; a saved color that matches none of the
        // five swatches leaves all of them unselected.
        selectColor = SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE);

        mPick1.setOnClickListener(this);
        mPick2.setOnClickListener(this);
        mPick3.setOnClickListener(this);
        mPick4.setOnClickListener(this);
        mPick5.setOnClickListener(this);

        // Grid order follows insertion order, plain first and to-read last.
        List<PageBeen> pageBeens = new ArrayList<>();
        pageBeens.add(new PageBeen(R.drawable.icon_page_plain, getString(R.string.r_plain)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_horizontal, getString(R.string.r_horizontal_line)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_vertical, getString(R.string.r_vertical_line)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_checks, getString(R.string.r_checks)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_grids, getString(R.string.r_grid)));

        pageBeens.add(new PageBeen(R.drawable.icon_page_calendar, getString(R.string.r_calendar)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_dot, getString(R.string.r_page_dot)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_cornell, getString(R.string.r_cornell)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_todo_list, getString(R.string.r_page_todolist)));
        pageBeens.add(new PageBeen(R.drawable.icon_page_to_read, getString(R.string.r_page_to_read)));

        mAdapter = new PageBgAdapter(getContext(), pageBeens);
        mAdapter.setBgColor(selectColor);

        // The saved default page is kept as a code, default 2, and PageInfo maps it to the
        // thumbnail resource the adapter highlights.
        int defCode = SPUtil.getInt(SPKey.DEFAULT_PAGE, 2);

        mAdapter.setSelectRes(PageInfo.takeSmallPageResourcesByCode(defCode));


        // Four columns when MyApplication.isPad() is true, otherwise three, so ten items take
        // three rows on a pad and four rows otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), MyApplication.isPad() ? 4 : 3);
        mPageRecycler.setLayoutManager(gridLayoutManager);
        mPageRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object itemDate, Object extra) {
                // The adapter passes the clicked PageBeen as itemDate; this only reports the
                // choice and does not store it as the default page.
                PageBeen pageBeen = (PageBeen) itemDate;
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(pageBeen.getRes(), selectColor);
                }
            }
        });

        // Marks the swatch for the restored color; this also writes the same color back to storage
        // and redraws the grid.
        setSelectColor(selectColor);
    }

    /**
     * Works only from its argument: it compares each swatch color, stores the color and redraws
     * every thumbnail, but does not assign the selectColor field, so getSelectColor keeps its old
     * value unless the field is set first as onClick does.
     */
    public void setSelectColor(int selectColor) {
        mPick1.setSelect(selectColor == mPick1.getShowColor());
        mPick2.setSelect(selectColor == mPick2.getShowColor());
        mPick3.setSelect(selectColor == mPick3.getShowColor());
        mPick4.setSelect(selectColor == mPick4.getShowColor());
        mPick5.setSelect(selectColor == mPick5.getShowColor());
        SPUtil.putInt(SPKey.DEFAULT_PAGE_BG_COLOR, selectColor);

        mAdapter.setBgColor(selectColor);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the thumbnail resource the adapter holds as selected, not a page code;
     * PageInfo.takeCodeByRes converts it when a code is needed.
     */
    public int getSelectPage() {
        return mAdapter.getSelectRes();
    }


    private String getString(int r) {
        return getContext().getString(r);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_pick1:
                // The field is assigned before setSelectColor so the listener call below and
                // getSelectColor see the new color.
                selectColor = mPick1.getShowColor();
                setSelectColor(selectColor);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
            case R.id.cp_pick2:
                selectColor = mPick2.getShowColor();
                setSelectColor(selectColor);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
            case R.id.cp_pick3:
                selectColor = mPick3.getShowColor();
                setSelectColor(selectColor);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
            case R.id.cp_pick4:
                selectColor = mPick4.getShowColor();
                setSelectColor(selectColor);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
            case R.id.cp_pick5:
                selectColor = mPick5.getShowColor();
                setSelectColor(selectColor);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
            // Converts the selected resource back to its code and stores it, so the next initView
            // highlights this page; the color was already stored on the swatch click.
            case R.id.tv_apply_bg_color:
                int code = PageInfo.takeCodeByRes(mAdapter.getSelectRes());
                SPUtil.putInt(SPKey.DEFAULT_PAGE, code);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectRes(), selectColor);
                }
                break;
        }

    }

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }


    /**
     * res is the drawable resource of the chosen page thumbnail and color is the background color
     * as an int.
     */
    public interface OnPageSelectListener {
        public void onPageSelect(int res, int color);
    }

    public int getSelectColor() {
        return selectColor;
    }
}
