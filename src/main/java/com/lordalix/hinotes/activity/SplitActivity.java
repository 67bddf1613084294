/*
 * Shows one page of a note as a picture with a draggable horizontal line and cuts the page's items
 * in two at that line. Touches on the picture are turned from view pixels into preview-bitmap
 * pixels and then into page units, which are kept in mSplitY. placeLine turns mSplitY back into a
 * view position to draw the line. When OK is pressed, each item is sorted by its vertical center
 * into a top or bottom list. Lower items are shifted up by mSplitY, and both halves are shown in a
 * preview dialog. Nothing is saved until the dialog's OK calls split.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.been.TextBeen;
import com.lordalix.hinotes.dialog.SplitPreDialog;
import com.lordalix.hinotes.presenter.NoteEditPresenter;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.TextBox;
import com.lordalix.hinotes.view.NoteEditView;
import com.lordalix.hinotes.widget.path.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one page in two at a line the user drags over the page: what lies above the line stays,
 * what lies below moves to the top of a new page inserted after it. A preview dialog confirms.
 */
public class SplitActivity extends BaseActivity<NoteEditPresenter> implements NoteEditView, View.OnClickListener {
    /**
     * Size in pixels of the page bitmaps rendered for display. Touch and line positions are scaled
     * between this height and PathUtil.PAGE_HEIGHT.
     */
    static final int PREVIEW_WIDTH = 705;
    static final int PREVIEW_HEIGHT = 935;

    NoteInfo mNoteInfo;
    PageInfo mPageInfo;
    List<Object> mData;
    ImageView mPageImg;
    View mSplitLine;
    /**
     * The split line in page units (0 to 1869).
     */
    float mSplitY = PathUtil.PAGE_HEIGHT / 2;

    public static void startSplitActivity(BaseActivity activity, NoteInfo noteInfo, PageInfo pageInfo) {
        Intent intent = new Intent(activity, SplitActivity.class);
        intent.putExtra("note_id", noteInfo.getId());
        intent.putExtra("page_id", pageInfo.getId());
        activity.startActivity(intent);
    }

    @Override
    public NoteEditPresenter initPresenter() {
        return new NoteEditPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1 for both the note id and the page id.
        mNoteInfo = presenter.loadNote(getIntent().getIntExtra("note_id", -1));
        int pageId = getIntent().getIntExtra("page_id", -1);
        if (mNoteInfo != null) {
            for (PageInfo p : mNoteInfo.getNoteData().getPageInfos()) {
                if (p.getId() == pageId) {
                    mPageInfo = p;
                }
            }
        }
        // Also reached when the note loads but no page has the requested id, so no layout is set
        // up.
        if (mPageInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_split);
        mData = MyApplication.getInstance().getDatabaseUtil().getPageData(mPageInfo, mNoteInfo);
        mPageImg = findViewById(R.id.iv_page);
        mSplitLine = findViewById(R.id.split_line);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        Bitmap content = PathUtil.drawPageContent(mData, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        mPageImg.setImageBitmap(PathUtil.margetPageAndContent(this, content, mPageInfo.getPageBgColor(),
                mPageInfo.getPage() == 1 ? 0 : mPageInfo.takePageResources()));
        mPageImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveLine(event.getY());
                return true;
            }
        });
        // Deferred until the view has been laid out, so the image matrix and the line's height are
        // in place before the first placement.
        mPageImg.post(new Runnable() {
            @Override
            public void run() {
                placeLine();
            }
        });
    }

    /**
     * Moves the line to a touch on the page picture (view y), kept on the page.
     */
    private void moveLine(float y) {
        // Undoes the ImageView's scaling so the touch lands in bitmap pixels. For example, pt[1] =
        // 467.5 of the 935-pixel preview gives half of PAGE_HEIGHT. The result is clamped so drags
        // past either edge stop at 0 or PAGE_HEIGHT.
        Matrix inverse = new Matrix();
        mPageImg.getImageMatrix().invert(inverse);
        float[] pt = {0, y - mPageImg.getPaddingTop()};
        inverse.mapPoints(pt);
        mSplitY = Math.max(0, Math.min(PathUtil.PAGE_HEIGHT, pt[1] / PREVIEW_HEIGHT * PathUtil.PAGE_HEIGHT));
        placeLine();
    }

    private void placeLine() {
        // Inverse of moveLine: page units go to bitmap pixels and then through the image matrix to
        // view pixels. Half the line's height is subtracted so the line is centred on the split.
        float[] pt = {0, mSplitY / PathUtil.PAGE_HEIGHT * PREVIEW_HEIGHT};
        mPageImg.getImageMatrix().mapPoints(pt);
        mSplitLine.setY(mPageImg.getY() + mPageImg.getPaddingTop() + pt[1] - mSplitLine.getHeight() / 2f);
    }

    /**
     * For a stroke, returns the midpoint of its lowest and highest point y, so points at y 100 and
     * 300 give 200. A stroke with no points, and any other type, returns 0, which places it on the
     * top page whenever mSplitY is above 0. For text, the height is the larger of h and the font
     * size scaled by TextBox.SIZE_TO_PAGE.
     */
    static float centerY(Object o) {
        if (o instanceof PathData) {
            List<Point> points = ((PathData) o).getPoints();
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (Point p : points) {
                min = Math.min(min, p.y);
                max = Math.max(max, p.y);
            }
            return points.isEmpty() ? 0 : (min + max) / 2;
        } else if (o instanceof PhotoBeen) {
            return ((PhotoBeen) o).getCenterY();
        } else if (o instanceof TextBeen) {
            TextBeen t = (TextBeen) o;
            return t.getY() + Math.max(t.getH(), t.getSize() * TextBox.SIZE_TO_PAGE) / 2;
        }
        return 0;
    }

    /**
     * Shifts every y-type coordinate of each point by the same amount so a stroke keeps its shape.
     * Types other than the three handled ones are left unchanged.
     */
    static void moveUp(Object o, float dy) {
        if (o instanceof PathData) {
            for (Point p : ((PathData) o).getPoints()) {
                p.y -= dy;
                p.ly -= dy;
                p.ry -= dy;
                p.ty -= dy;
                p.by -= dy;
            }
        } else if (o instanceof PhotoBeen) {
            ((PhotoBeen) o).setCenterY(((PhotoBeen) o).getCenterY() - dy);
        } else if (o instanceof TextBeen) {
            ((TextBeen) o).setY(((TextBeen) o).getY() - dy);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                final List<Object> top = new ArrayList<>();
                final List<Object> bottom = new ArrayList<>();
                // Items are fetched again here rather than taken from mData, and moveUp changes
                // bottom items in place. An item whose center equals mSplitY goes to the bottom.
                // With mSplitY 900, a text centred at 1000 moves down the list to a center of 100
                // on the new page.
                for (Object o : MyApplication.getInstance().getDatabaseUtil().getPageData(mPageInfo, mNoteInfo)) {
                    if (centerY(o) < mSplitY) {
                        top.add(o);
                    } else {
                        moveUp(o, mSplitY);
                        bottom.add(o);
                    }
                }
                final SplitPreDialog dialog = new SplitPreDialog(this, mPageInfo);
                dialog.setBm1(PathUtil.drawPageContent(top, PREVIEW_WIDTH, PREVIEW_HEIGHT));
                dialog.setBm2(PathUtil.drawPageContent(bottom, PREVIEW_WIDTH, PREVIEW_HEIGHT));
                dialog.getOkText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving happens only here; closing the dialog any other way leaves the
                        // note unchanged.
                        split(top, bottom);
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void split(List<Object> top, List<Object> bottom) {
        // mPageInfo was taken from this same list in onCreate, so the new page is inserted
        // directly after it.
        int index = mNoteInfo.getNoteData().getPageInfos().indexOf(mPageInfo);
        PageInfo newPage = mNoteInfo.getNoteData().addPageInfo(index + 1);
        newPage.setPage(mPageInfo.getPage());
        newPage.setPageBgColor(mPageInfo.getPageBgColor());
        MyApplication.getInstance().getDatabaseUtil().savePage(top, mPageInfo, mNoteInfo);
        MyApplication.getInstance().getDatabaseUtil().savePage(bottom, newPage, mNoteInfo);
        // Page previews are stored at twice the on-screen preview size.
        presenter.savePreview(mPageInfo, mNoteInfo, PathUtil.drawPageContent(top, PREVIEW_WIDTH * 2, PREVIEW_HEIGHT * 2));
        presenter.savePreview(newPage, mNoteInfo, PathUtil.drawPageContent(bottom, PREVIEW_WIDTH * 2, PREVIEW_HEIGHT * 2));
        presenter.saveNote(mNoteInfo, true);
    }
}
