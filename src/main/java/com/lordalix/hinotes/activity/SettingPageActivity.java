/*
 * Lets the user choose the default page template from a grid of ten and a page background colour
 * from five swatches. selectColor holds the current colour, and setSelectColor syncs the swatch
 * highlights and the adapter's background with it. Saving stores the page code and colour in
 * preferences and returns the code and page name to the caller, which started this screen with
 * REQUEST_CODE. Back closes without storing anything.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadSettingPageActivity;
import com.lordalix.hinotes.adapter.PageBgAdapter;
import com.lordalix.hinotes.been.PageBeen;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.ColorPickView;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SettingPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult here and matched by the caller in onActivityResult.
     */
    public static final int REQUEST_CODE = 20220409;

    ColorPickView mPick1,mPick2,mPick3,mPick4,mPick5;
    RecyclerView mPageRecycler;
    PageBgAdapter mAdapter;

    LinearLayout mPickLayout;

    /**
     * Current colour: read from preferences in initView, changed by the swatches, stored only when
     * OK is pressed.
     */
    int selectColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setting_page);
        initView();
    }

    private void initView() {
        setStatusColor(Color.parseColor("#FFF5F5F6"), true);
        
        mPageRecycler = findViewById(R.id.ac_setting_page_recycler);
        mPickLayout = findViewById(R.id.ac_setting_page_pick_layout);
        mPick1 = findViewById(R.id.ac_setting_page_pick_1);
        mPick2 = findViewById(R.id.ac_setting_page_pick_2);
        mPick3 = findViewById(R.id.ac_setting_page_pick_3);
        mPick4 = findViewById(R.id.ac_setting_page_pick_4);
        mPick5 = findViewById(R.id.ac_setting_page_pick_5);
        mPick1.setShowColor(Color.WHITE);
        mPick2.setShowColor(Color.parseColor("#333333"));
        mPick3.setShowColor(Color.parseColor("#F7F6E9"));
        mPick4.setShowColor(Color.parseColor("#CEE5C9"));
        mPick5.setShowColor(Color.parseColor("#DAF0FB"));
        // Stored colour, white by default. setSelectColor compares exact values, so a stored
        // colour that matches no swatch leaves every swatch unselected.
        selectColor = SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE);
        mPick1.setOnClickListener(this);
        mPick2.setOnClickListener(this);
        mPick3.setOnClickListener(this);
        mPick4.setOnClickListener(this);
        mPick5.setOnClickListener(this);
        // Posted so the width is read after layout. A swatch row wider than 375 dp is narrowed to
        // 375 dp; a narrower row keeps its size.
        mPickLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mPickLayout.getWidth() > DimeUtil.getDpSize(context, 375)) {
                    ViewGroup.LayoutParams layoutParams = mPickLayout.getLayoutParams();
                    layoutParams.width = DimeUtil.getDpSize(context, 375);
                    mPickLayout.setLayoutParams(layoutParams);
                }
            }
        });
        findViewById(R.id.ac_setting_page_bak).setOnClickListener(this);
        findViewById(R.id.ac_setting_page_ok).setOnClickListener(this);
        // The ten page templates in grid order; each pairs a preview drawable with its label.
        List<PageBeen> pageBeenList = new ArrayList<>();
        pageBeenList.add(new PageBeen(R.drawable.icon_page_plain, getString(R.string.r_plain)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_horizontal, getString(R.string.r_horizontal_line)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_vertical, getString(R.string.r_vertical_line)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_checks, getString(R.string.r_checks)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_grids, getString(R.string.r_grid)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_calendar, getString(R.string.r_calendar)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_dot, getString(R.string.r_page_dot)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_cornell, getString(R.string.r_cornell)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_todo_list, getString(R.string.r_page_todolist)));
        pageBeenList.add(new PageBeen(R.drawable.icon_page_to_read, getString(R.string.r_page_to_read)));
        mAdapter = new PageBgAdapter(context,pageBeenList);
        // Marks the stored page as selected by mapping its code, 2 by default, to the small
        // preview resource.
        mAdapter.setSelectRes(PageInfo.takeSmallPageResourcesByCode(SPUtil.getInt(SPKey.DEFAULT_PAGE, 2)));
        // Four columns on a pad and three otherwise, so the ten items fill rows of 4, 4, 2 or 3,
        // 3, 3, 1.
        GridLayoutManager layoutManager = new GridLayoutManager(context, isPad() ? 4 : 3);
        mPageRecycler.setLayoutManager(layoutManager);
        mPageRecycler.setAdapter(mAdapter);
        mAdapter.setBgColor(selectColor);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o, Object o2) {

            }
        });
        setSelectColor(selectColor);
    }

    /**
     * Highlights only the swatch whose colour equals select_color exactly, then redraws every grid
     * item with that colour as background.
     */
    public void setSelectColor(int select_color){
        mPick1.setSelect(select_color == mPick1.getShowColor());
        mPick2.setSelect(select_color == mPick2.getShowColor());
        mPick3.setSelect(select_color == mPick3.getShowColor());
        mPick4.setSelect(select_color == mPick4.getShowColor());
        mPick5.setSelect(select_color == mPick5.getShowColor());
        mAdapter.setBgColor(select_color);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ac_setting_page_bak) { // 返回
            finish();
        } else if (id == R.id.ac_setting_page_ok) { // 保存
            // Turns the adapter's selected preview back into a page code, returns the code and
            // name in the result intent, stores the code and colour, then closes.
            int code = PageInfo.takeCodeByRes(mAdapter.getSelectRes());
            setResult(RESULT_OK);
            Intent intent = new Intent();
            intent.putExtra("code",code);
            intent.putExtra("name",mAdapter.getName());
            setResult(RESULT_OK,intent);
            SPUtil.putInt(SPKey.DEFAULT_PAGE,code);
            SPUtil.putInt(SPKey.DEFAULT_PAGE_BG_COLOR, selectColor);
            finish();
        }
        else if (id == R.id.ac_setting_page_pick_1){
            // Each swatch only updates selectColor and the display; nothing is stored until OK is
            // pressed.
            selectColor = mPick1.getShowColor();
            setSelectColor(selectColor);
        }
        else if (id == R.id.ac_setting_page_pick_2){
            selectColor = mPick2.getShowColor();
            setSelectColor(selectColor);
        }
        else if (id == R.id.ac_setting_page_pick_3){
            selectColor = mPick3.getShowColor();
            setSelectColor(selectColor);
        }
        else if (id == R.id.ac_setting_page_pick_4){
            selectColor = mPick4.getShowColor();
            setSelectColor(selectColor);
        }
        else if (id == R.id.ac_setting_page_pick_5){
            selectColor = mPick5.getShowColor();
            setSelectColor(selectColor);
        }
    }

    /**
     * Picks the pad screen on a pad; both screens use REQUEST_CODE, so the caller's result check
     * works for either.
     */
    public static void startSettingPageActivityForResult(BaseActivity activity) {
        Intent intent = new Intent(activity, isPad() ? PadSettingPageActivity.class : SettingPageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }
}
