/*
 * Imports page images into an existing note. Numbered PNG files are read from the share temp cache
 * folder while a progress dialog that cannot be cancelled is shown, and the files are handed to
 * TutorCreator. When progress reaches its total, the temp folder is emptied, the caller's callback
 * receives 1, and the view shows completion. The dialog becomes cancelable again on completion or
 * when no images are found.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.TutorCreator;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.view.NoteSelectView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteSelectPresenter extends BasePresenter<NoteSelectView> {

    public NoteSelectPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * 添加pdf到笔记本
     *
     * @param noteInfo       笔记本信息
     * @param onDataCallBack 接口回调
     */
    public void impPdfByAddANote(NoteInfo noteInfo, int imgPageCount, OnDataCallBack onDataCallBack) {
        view.showProgressDialog(context.getString(R.string.importing));
        // The dialog is locked so the user cannot dismiss it mid-import. Both exit paths below
        // unlock it.
        view.setProgressCancelable(false);
        TutorCreator tutorCreator = new TutorCreator();
        List<File> files = new ArrayList<>();
        // Collects 0.png, 1.png and so on, stopping at the first missing index. A gap drops every
        // later page. With no files nothing is added and the dialog is closed.
        for (int i = 0; ; i++) {
            File file = new File(CacheUtil.getShareTempPath(context) + i + ".png");
            if (!file.exists()) {
                break;
            }
            files.add(file);
        }
        if (files.size() > 0) {
            tutorCreator.addBitmapNoteToANote(context, noteInfo, imgPageCount, files, new TutorCreator.OnCreateProgressListener() {
                @Override
                public void onProgress(NoteInfo noteInfo, int total, int pro) {
                    // If the view is gone by the time progress arrives, nothing happens: temp
                    // files are not deleted and the caller is not notified.
                    if (view == null) return;
                    // Completion is detected by pro equalling total. Otherwise the text is
                    // updated, for example total 4 and pro 2 gives the importing string followed
                    // by "2/4".
                    if (total == pro) {
                        view.dismissProgressDialog();
                        view.setProgressCancelable(true);
                        // Temp images are deleted only after the import finishes. Otherwise a
                        // later import, scanning from 0.png, would pick them up again.
                        CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                        onDataCallBack.onCallBack(1);
                        view.showComplete(noteInfo);
                        // 事件埋点
                        HiUMEvent.event(HiUMEvent.KEY_IMP_PDF);
                    } else {
                        view.showProgressDialog(context.getString(R.string.importing) + pro + "/" + total);
                    }
                }
            });
        } else {
            view.dismissProgressDialog();
            view.setProgressCancelable(true);
        }
    }
}
