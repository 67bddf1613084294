package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.NoteLocation;
import com.lordalix.hinotes.been.PageData;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.graffiti.LocusUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.util.List;

/**
 * One page: the canvas (GraffitiView), an add-picture button over it, and a layer for the text
 * box being edited. It turns stored page data into live elements on the canvas.
 */
public class NotePageLayout extends FrameLayout {
    public GraffitiView mGraffitiView;
    public LocusUtil mLocusUtil;
    FrameLayout mTextLayer;
    View mAddPhotoBtn;
    View mAnchorView;
    NoteInfo noteInfo;
    PageInfo pageInfo;

    public NotePageLayout(Context context) {
        super(context);
        initView();
    }

    public NotePageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotePageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mGraffitiView = new GraffitiView(getContext());
        addView(mGraffitiView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A point at the top-left corner: the editor's popups are placed relative to it.
        mAnchorView = new View(getContext());
        addView(mAnchorView, new LayoutParams(0, 0));
        mTextLayer = new FrameLayout(getContext());
        addView(mTextLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float d = getResources().getDisplayMetrics().density;
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setTextSize(24);
        add.setGravity(Gravity.CENTER);
        add.setTextColor(Color.parseColor("#3783F5"));
        LayoutParams params = new LayoutParams((int) (48 * d), (int) (48 * d), Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, (int) (16 * d), (int) (16 * d));
        add.setVisibility(GONE);
        addView(add, params);
        mAddPhotoBtn = add;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public View getAddPhotoBtn() {
        return mAddPhotoBtn;
    }

    public GraffitiView getGraffitiView() {
        return mGraffitiView;
    }

    /**
     * The layer the editor puts the text box being edited on.
     */
    public FrameLayout getTextLayer() {
        return mTextLayer;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        mGraffitiView.setPageInfo(pageInfo);
        mGraffitiView.postInvalidate();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setLocusUtil(LocusUtil locusUtil) {
        this.mLocusUtil = locusUtil;
        mGraffitiView.setLocusUtil(locusUtil);
    }

    public LocusUtil getLocusUtil() {
        return mLocusUtil;
    }

    public void setData(PageData pageData, NoteLocation location) {
        setData(pageData, location, null);
    }

    /**
     * Puts the page's elements on the canvas: stored strokes, pictures and texts become live
     * ones, pictures are decoded. A location, when given, becomes the viewport. The callback gets
     * the live element list.
     */
    public void setData(PageData pageData, NoteLocation location, OnDataCallBack onDataCallBack) {
        List<Object> list = PathUtil.toElements(pageData == null ? null : pageData.getElements(), mGraffitiView.getConfig());
        mGraffitiView.setLoadedElements(list);
        if (location != null) {
            mGraffitiView.setPage(location.newPageRect());
        }
        if (onDataCallBack != null) {
            onDataCallBack.onCallBack(list);
        }
    }

    /**
     * True while a picture of the page is selected for editing.
     */
    public boolean isPhotoEditEnable() {
        return !mGraffitiView.getSelected().isEmpty();
    }

    /**
     * Ends the picture editing, leaving the pictures where they are.
     */
    public void mergeImages() {
        mGraffitiView.mergeAll();
    }
}
