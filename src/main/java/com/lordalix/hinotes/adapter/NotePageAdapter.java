/*
 * Supplies ViewPager pages for the note editor: each PageInfo becomes a NoteViewPageLayout
 * carrying a background bitmap, the page data, and the record-progress and drawing listeners held
 * at that moment. Live pages are kept in noteViewPageLayouts, added when a page is instantiated
 * and removed when it is destroyed. setPrimaryItem hides the previously shown page and shows the
 * new one, clearing its refresh flag. getItemPosition reads that flag, so notifyDataSetChanged
 * recreates only the pages whose flag is set.
 */
package com.lordalix.hinotes.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.widget.NoteViewPageLayout;
import com.lordalix.hinotes.widget.itf.OnDrawingListener;
import com.lordalix.hinotes.widget.itf.OnRecordProgressChangeListener;

import java.util.ArrayList;
import java.util.List;

public class NotePageAdapter extends PagerAdapter {
    List<PageInfo> notePageInfos;
    /**
     * Page last shown through setPrimaryItem; it stays null until the pager first picks a primary
     * item.
     */
    NoteViewPageLayout currentPageView;
    OnRecordProgressChangeListener onRecordProgressChangeListener;
    NoteEditActivity noteEditActivity;
    int currentPage = 0;
    List<NoteViewPageLayout> noteViewPageLayouts;

    OnDrawingListener onDrawingListener;

    public NotePageAdapter(NoteEditActivity noteEditActivity,List<PageInfo> notePageInfos) {
        this.noteEditActivity = noteEditActivity;
        this.notePageInfos = notePageInfos;
        noteViewPageLayouts = new ArrayList<>();

    }

    @Override
    public int getCount() {
        return notePageInfos.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        final NoteViewPageLayout noteViewPageLayout = new NoteViewPageLayout(noteEditActivity);
        Bitmap bitmap = null;

        // page type 1 has no background bitmap
        if (notePageInfos.get(position).getPage() != 1) {
            // The bitmap is as wide as the window and about 1.326 times as tall; for example, a
            // width of 1080 gives a height of about 1432.6.
            bitmap = PathUtil.getPageBm(noteEditActivity, WindowUtil.WINDOW_WIDTH, WindowUtil.WINDOW_WIDTH * 1.32647F, notePageInfos.get(position).takePageResources());
        }

        noteViewPageLayout.setPageBm(bitmap);
        noteViewPageLayout.setPageInfo(notePageInfos.get(position));
        // Listeners are read when each page is built, so they must be set before pages are
        // instantiated to reach those pages.
        noteViewPageLayout.setOnRecordProgressChangeListener(onRecordProgressChangeListener);

        container.addView(noteViewPageLayout);

        noteViewPageLayouts.add(noteViewPageLayout);
        if (noteEditActivity.isShowRecordLayout()) {
            // Deferred with post so the adjustment runs after the page has been added to the
            // container.
            noteViewPageLayout.getNotePageLayout().getGraffitiView().post(new Runnable() {
                @Override
                public void run() {
                    noteViewPageLayout.getNotePageLayout().getGraffitiView().adapterRecordShowLayout();
                }
            });

        }
        noteViewPageLayout.getNotePageLayout().getGraffitiView().setOnDrawingListener(onDrawingListener);
        return noteViewPageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are their own key objects, so a view matches only the exact layout returned by
        // instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Keeps the live-page list in step with the views actually attached to the pager.
        noteViewPageLayouts.remove(object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        super.setPrimaryItem(container, position, object);
        // The first primary page is shown without hiding anything, since no page was shown before
        // it.
        if (currentPageView == null) {
            currentPageView = (NoteViewPageLayout) object;
            currentPageView.onShow();
            currentPageView.setNotifyRefreshEnable(false);
        } else {
            // Repeated calls for the same page are ignored, so onShow runs once per switch.
            if (currentPageView != object) {
                currentPageView.onHide();
                currentPageView = (NoteViewPageLayout) object;
                currentPageView.onShow();
                // Clearing the flag makes getItemPosition report the shown page as unchanged, so a
                // data refresh keeps it.
                currentPageView.setNotifyRefreshEnable(false);
            }
        }
    }

    public NoteViewPageLayout getCurrentPageLayout() {
        return currentPageView;
    }

    public void setOnRecordProgressChangeListener(OnRecordProgressChangeListener onRecordProgressChangeListener) {
        this.onRecordProgressChangeListener = onRecordProgressChangeListener;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<NoteViewPageLayout> getNoteViewPageLayouts() {
        return noteViewPageLayouts;
    }

    public void setNoteViewPageLayouts(List<NoteViewPageLayout> noteViewPageLayouts) {
        this.noteViewPageLayouts = noteViewPageLayouts;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        NoteViewPageLayout pageLayout = (NoteViewPageLayout) object;
        // POSITION_NONE makes the pager destroy and rebuild this page on the next
        // notifyDataSetChanged; POSITION_UNCHANGED keeps it.
        if (pageLayout.isNotifyRefreshEnable()) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public void setOnDrawingListener(OnDrawingListener onDrawingListener) {
        this.onDrawingListener = onDrawingListener;
    }
}
