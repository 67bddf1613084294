/*
 * Dialog that previews several pages combined into one and, on confirm, saves that combination
 * onto the first page and deletes the rest. The page list is sorted and the first page's
 * background bitmap is set. Each page's elements are then fetched one at a time through the
 * presenter into a single list shown in the preview. Confirm renders the preview to a bitmap on a
 * worker thread, then on the UI thread deletes the other pages and saves the merged elements and
 * bitmap to the first page. It finishes by refreshing the page manager and the editor.
 * tempPageManages serves both as the loading queue and as the list of pages to delete.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageData;
import com.lordalix.hinotes.been.PageManageBeen;
import com.lordalix.hinotes.presenter.NoteEditPresenter;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.widget.NoteViewPageLayout;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergePageDialog extends BaseDialog implements View.OnClickListener {

    NoteViewPageLayout mNoteViewPageLayout;

    TextView mLeftText;
    TextView mRightText;

    public MergePageDialog(BaseActivity activity, NoteInfo noteInfo,List<PageManageBeen> pages,PageManageDialog pageManageDialog){
        super(activity);
        setContentView(R.layout.layout_merge_page);
        if (BaseActivity.isPad()){
            setScreenBaseOnMM(423f,378f);
        }else {
            setScreenBaseOnMM(259f,429f);
        }
        mNoteInfo = noteInfo;
        mPageManages = pages;
        // Sorts the caller's list in place, so the caller sees the new order too. The first
        // element after sorting becomes the merge target.
        Collections.sort(mPageManages);
        mPageManageDialog = pageManageDialog;
        initView();
    }

    NoteInfo mNoteInfo;

    /**
     * Collects the elements of every page in load order; nothing here clears it.
     */
    List<Object> mElements = new ArrayList<>();

    List<PageManageBeen> mPageManages;
    /**
     * Queue of pages still to load, where empty means loading has finished. mergePage reuses it as
     * the pages to delete.
     */
    List<PageManageBeen> tempPageManages;

    PageManageDialog mPageManageDialog;

    private void initView(){
        mLeftText = findViewById(R.id.text_left);
        mRightText = findViewById(R.id.text_right);
        mNoteViewPageLayout = findViewById(R.id.note_layout);
        mNoteViewPageLayout.initView(null);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Passes the dismissal on to the preview's graffiti view.
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView().onDismiss();
            }
        });
        // The page list must be non-empty: page 0 supplies the preview's page info and its
        // background.
        mNoteViewPageLayout.getNotePageLayout().setPageInfo(mPageManages.get(0).getPageInfo());
        // Deferred with post so it runs on the UI thread after construction has returned.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                // The background is built at full window size from the first page's resources.
                mNoteViewPageLayout.getNotePageLayout().getGraffitiView()
                        .setPageBm(PathUtil.getPageBm(activity, WindowUtil.WINDOW_WIDTH,WindowUtil.WINDOW_HEIGHT,mPageManages.get(0).getPageInfo().takePageResources()));
                refreshTempPageManage();
                if (tempPageManages.size()>0){
                    getPagesData();
                }
            }
        });


        mLeftText.setOnClickListener(this);
        mRightText.setOnClickListener(this);
    }

    private void refreshTempPageManage(){
        tempPageManages = new ArrayList<>();
        for (PageManageBeen been : mPageManages) {
            tempPageManages.add(been);
        }
    }

    /**
     * Loads the head of the queue, appends its elements, removes it and calls itself again from
     * the callback. Pages therefore load strictly in order, one request at a time. After the last
     * one, the combined elements go to the preview. Example: sorted pages [A, B, C] give A's
     * elements, then B's, then C's in one PageData.
     */
    private void getPagesData(){
        ((NoteEditActivity) activity).getPresenter().getPageData(tempPageManages.get(0).getPageInfo(), mNoteInfo, new OnDataCallBack() {
            @Override
            public void onCallBack(Object object) {
                // The presenter's callback delivers the page's elements as a List<Object>.
                List<Object> data = (List<Object>) object;
                for (Object o:
                        data) {
                    mElements.add(o);
                }
                tempPageManages.remove(0);
                if (tempPageManages.size()>0){
                    getPagesData();
                }else {
                    mNoteViewPageLayout.getNotePageLayout().setData(new PageData(mElements), null, new OnDataCallBack() {
                        @Override
                        public void onCallBack(Object object) {
                        }
                    });
                }
            }
        });
    }

    public TextView getCancelText() {
        return mLeftText;
    }

    public TextView getOkText() {
        return mRightText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_left:
                dismiss();
                break;
            case R.id.text_right:
                // Confirm does nothing until every preview page has been loaded.
                if (tempPageManages == null || tempPageManages.size() > 0) {
                    break;
                }
                // Loading emptied the queue, so it is rebuilt here to hold every sorted page
                // again.
                refreshTempPageManage();
                mergePage();
                break;
            default:break;
        }
    }

    public void mergePage(){
        // The progress dialog cannot be cancelled during the merge; the final callback makes it
        // cancellable again.
        activity.getProgressDialog().setCancelable(false);
        activity.getProgressDialog().showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rendering the preview to a bitmap happens off the UI thread; everything after it
                // is posted back.
                Bitmap bm = mNoteViewPageLayout.outputBitmap();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the first sorted page as the merge target. Removing it leaves only
                        // the pages to delete: [A, B, C] deletes B and C and saves into A.
                        PageManageBeen page = tempPageManages.get(0);
                        tempPageManages.remove(0);
                        ((NoteEditPresenter) ((NoteEditActivity)activity).getPresenter()).realDeletePage(tempPageManages,mNoteInfo,new OnDataCallBack() {
                            @Override
                            public void onCallBack(Object object) {
                                ((NoteEditPresenter) ((NoteEditActivity)activity).getPresenter()).savePage(mNoteViewPageLayout.getNotePageLayout().getGraffitiView().getElements(), page.getPageInfo(),mNoteInfo, bm, new OnDataCallBack() {
                                    @Override
                                    public void onCallBack(Object object) {
                                        // Clears the target page's locus paths and resets the
                                        // current position to -1, but only when both the locus
                                        // object and its path list exist.
                                        if (page.getPageInfo().takeLocusUtil() != null && page.getPageInfo().takeLocusUtil().getLocusPaths() != null){
                                            page.getPageInfo().takeLocusUtil().getLocusPaths().clear();
                                            page.getPageInfo().takeLocusUtil().setCurrentLocusPosition(-1);
                                        }
                                        activity.getProgressDialog().setCancelable(true);
                                        activity.getProgressDialog().dismissProgress();
                                        // Refreshes the page manager from the presenter's current
                                        // note info, then notifies the editor before closing.
                                        mPageManageDialog.refreshData(((NoteEditActivity) activity).getPresenter().getNoteInfo());
                                        ((NoteEditActivity)activity).notifyPageChange();
                                        dismiss();
                                    }
                                });

                            }
                        });

                    }
                });

            }
        }).start();
    }
}
