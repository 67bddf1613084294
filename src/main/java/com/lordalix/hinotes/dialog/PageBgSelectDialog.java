/*
 * Shows a picker for a page template and a page background colour, then applies both to the
 * current page of a note. The constructor loads the layout and sizes the window, and initView
 * wires the ten template thumbnails and five colour swatches. show(NotePageAdapter) must be used
 * to bind the target page, and it seeds both selections from that page. The field selectColor is
 * shared between the swatch handling in setSelectColor and the OK handler. OK writes the template
 * and colour into the page, redraws its background bitmap and, inside NoteEditActivity, saves the
 * note.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.adapter.NotePageAdapter;
import com.lordalix.hinotes.adapter.PageBgAdapter;
import com.lordalix.hinotes.been.PageBeen;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.widget.ColorPickView;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PageBgSelectDialog extends BaseDialog implements View.OnClickListener {

    SlideTopLayout mSlideTopLayout;
    RecyclerView mPageRecycler;

    LinearLayout mPickLayout;
    ColorPickView mPick1;
    ColorPickView mPick2;
    ColorPickView mPick3;
    ColorPickView mPick4;
    ColorPickView mPick5;

    PageBgAdapter mAdapter;
    /**
     * The page adapter to edit; it is set only by show(NotePageAdapter), so it stays null if the
     * dialog is opened any other way, and OK then changes nothing.
     */
    NotePageAdapter mNotePageAdapter;
    /**
     * The colour currently chosen; setSelectColor writes it and the OK handler stores it on the
     * page.
     */
    int selectColor;

    public PageBgSelectDialog(BaseActivity activity) {
        super(activity);
        selectColor = Color.WHITE;
        setContentView(R.layout.dialog_bg_select);
        initView();
        // On a pad the window gets a fixed size and a background; on a phone it spans the full
        // window width, is 538 dp tall and uses the bottom style.
        if (BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 701);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_page_select);
        } else {
            setScreen((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(activity, 538));
            setBottomOutStyle();
        }
    }

    private void initView() {
        mSlideTopLayout =  findViewById(R.id.slide_top_layout);
        mPageRecycler = findViewById(R.id.page_recycler);

        mPickLayout = findViewById(R.id.pick_layout);
        mPick1 = findViewById(R.id.pick1);
        mPick2 = findViewById(R.id.pick2);
        mPick3 = findViewById(R.id.pick3);
        mPick4 = findViewById(R.id.pick4);
        mPick5 = findViewById(R.id.pick5);
        mPick1.setShowColor(Color.WHITE);
        mPick2.setShowColor(Color.parseColor("#333333"));
        mPick3.setShowColor(Color.parseColor("#F7F6E9"));
        mPick4.setShowColor(Color.parseColor("#CEE5C9"));
        mPick5.setShowColor(Color.parseColor("#DAF0FB"));

        // The stored default colour replaces the WHITE set in the constructor; show() later
        // replaces it again with the page's own colour.
        selectColor = SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE);

        mPick1.setOnClickListener(this);
        mPick2.setOnClickListener(this);
        mPick3.setOnClickListener(this);
        mPick4.setOnClickListener(this);
        mPick5.setOnClickListener(this);
        // This runs after layout so that the real width is known, and it caps the swatch row at
        // 375 dp: a row laid out at 400 dp shrinks to 375 dp, while one at 300 dp is left as it
        // is.
        mPickLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mPickLayout.getWidth() > DimeUtil.getDpSize(activity, 375)) {
                    ViewGroup.LayoutParams params = mPickLayout.getLayoutParams();
                    params.width = DimeUtil.getDpSize(activity, 375);
                    mPickLayout.setLayoutParams(params);
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        List<PageBeen> mData = new ArrayList<>();
        mData.add(new PageBeen(R.drawable.icon_page_plain, activity.getString(R.string.r_plain)));
        mData.add(new PageBeen(R.drawable.icon_page_horizontal, activity.getString(R.string.r_horizontal_line)));
        mData.add(new PageBeen(R.drawable.icon_page_vertical, activity.getString(R.string.r_vertical_line)));
        mData.add(new PageBeen(R.drawable.icon_page_checks, activity.getString(R.string.r_checks)));
        mData.add(new PageBeen(R.drawable.icon_page_grids, activity.getString(R.string.r_grid)));
        mData.add(new PageBeen(R.drawable.icon_page_calendar, activity.getString(R.string.r_calendar)));
        mData.add(new PageBeen(R.drawable.icon_page_dot, activity.getString(R.string.r_page_dot)));
        mData.add(new PageBeen(R.drawable.icon_page_cornell, activity.getString(R.string.r_cornell)));
        mData.add(new PageBeen(R.drawable.icon_page_todo_list, activity.getString(R.string.r_page_todolist)));
        mData.add(new PageBeen(R.drawable.icon_page_to_read, activity.getString(R.string.r_page_to_read)));
        mAdapter = new PageBgAdapter(this.activity, mData);
        final GridLayoutManager layoutManager;
        // There are four columns on a pad and three on a phone, so the ten templates fill rows of
        // 4+4+2 or 3+3+3+1.
        if (BaseActivity.isPad()) {
            layoutManager = new GridLayoutManager(this.activity, 4);
        } else {
            layoutManager = new GridLayoutManager(this.activity, 3);
        }
        mPageRecycler.setLayoutManager(layoutManager);

        mPageRecycler.setAdapter(mAdapter);
        // Sliding the top layout away closes the dialog in the same way as cancel.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        // The thumbnails are drawn on the selected colour, so the adapter gets it before the first
        // bind.
        mAdapter.setBgColor(selectColor);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object arg) {

            }
        });

        setSelectColor(selectColor);
    }

    /**
     * Each swatch is marked only if its colour equals selectColor exactly. A stored colour that
     * matches none of the five marks no swatch but still tints the thumbnails.
     */
    public void setSelectColor(int selectColor) {
        mPick1.setSelect(selectColor == mPick1.getShowColor());
        mPick2.setSelect(selectColor == mPick2.getShowColor());
        mPick3.setSelect(selectColor == mPick3.getShowColor());
        mPick4.setSelect(selectColor == mPick4.getShowColor());
        mPick5.setSelect(selectColor == mPick5.getShowColor());
        mAdapter.setBgColor(selectColor);
        mAdapter.notifyDataSetChanged();
        // The field is written last, after the swatches and adapter have been updated.
        this.selectColor = selectColor;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick1:
                setSelectColor(selectColor = mPick1.getShowColor());
                break;
            case R.id.pick2:
                setSelectColor(selectColor = mPick2.getShowColor());
                break;
            case R.id.pick3:
                setSelectColor(selectColor = mPick3.getShowColor());
                break;
            case R.id.pick4:
                setSelectColor(selectColor = mPick4.getShowColor());
                break;
            case R.id.pick5:
                setSelectColor(selectColor = mPick5.getShowColor());
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                //将所选背景和颜色应用到当前页面并保存
                if (mNotePageAdapter != null && mNotePageAdapter.getCurrentPageLayout() != null) {
                    // The template is stored first, because takePageResources on the next line
                    // reads it to render the new background bitmap at full window size.
                    mNotePageAdapter.getCurrentPageLayout().getPageInfo().setPageRes(mAdapter.getSelectRes());
                    Bitmap bitmap = PathUtil.getPageBm(activity, WindowUtil.WINDOW_WIDTH, WindowUtil.WINDOW_HEIGHT, mNotePageAdapter.getCurrentPageLayout().getPageInfo().takePageResources());
                    // The colour is set on the inner note page's info, which is a different path
                    // from the template set above.
                    mNotePageAdapter.getCurrentPageLayout().getNotePageLayout().getPageInfo().setPageBgColor(selectColor);
                    mNotePageAdapter.getCurrentPageLayout().getNotePageLayout().getGraffitiView().setPageBm(bitmap);
                    // The graffiti view's cached bitmap is rebuilt so the new background shows
                    // without waiting for another redraw.
                    mNotePageAdapter.getCurrentPageLayout().getNotePageLayout().getGraffitiView().reFreshCacheBitmap();

                    // The note is saved only when the host is NoteEditActivity; with any other
                    // host the change stays in memory.
                    if (activity instanceof NoteEditActivity) {
                        ((NoteEditActivity) activity).getPresenter().saveNote(((NoteEditActivity) activity).getPresenter().getNoteInfo(), true);
                    }
                }
                // OK always closes the dialog, even when there was no current page to change.
                dismiss();
                break;
        }
    }

    public void show(NotePageAdapter mAdapter) {
        // The dialog is shown before the target is bound; its views already exist because initView
        // ran in the constructor.
        super.show();
        this.mNotePageAdapter = mAdapter;
        if (mNotePageAdapter != null && mNotePageAdapter.getCurrentPageLayout() != null) {
            // The template grid is seeded from the page's small (thumbnail) resource, while the OK
            // handler writes the adapter's selected resource back through setPageRes.
            this.mAdapter.setSelectRes(mNotePageAdapter.getCurrentPageLayout().getPageInfo().takePageSmallResources());
            // This replaces the stored default colour with the colour of this page, so reopening
            // the dialog reflects the page and not the last pick.
            setSelectColor(mNotePageAdapter.getCurrentPageLayout().getPageInfo().getPageBgColor());
            this.mAdapter.notifyDataSetChanged();
        }
    }
}
