package com.lordalix.hinotes.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.NoteData;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PageManageBeen;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.DeletePageUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.PdfUtils;
import com.lordalix.hinotes.view.NoteEditView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Presenter of the note editor: loads and saves the open note, its pages and their elements, and
 * does the page manager's delete, move and share.
 */
public class NoteEditPresenter extends BasePresenter<NoteEditView> {
    NoteInfo noteInfo;
    final SingleThreadExecutor mSaveExecutor = new SingleThreadExecutor();

    public NoteEditPresenter(BaseActivity context) {
        super(context);
    }

    DatabaseUtil db() {
        return MyApplication.getInstance().getDatabaseUtil();
    }

    /**
     * Reads the note from the database. A note without pages gets its first page.
     */
    public NoteInfo loadNote(int noteId) {
        noteInfo = db().selectNoteById(noteId);
        if (noteInfo == null) {
            return null;
        }
        if (noteInfo.getNoteData() == null) {
            noteInfo.setNoteData(new NoteData());
        }
        if (noteInfo.getNoteData().getPageInfos().isEmpty()) {
            noteInfo.getNoteData().addPageInfo(-1);
            db().updateNote(noteInfo, false, true);
        }
        return noteInfo;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void saveNote(NoteInfo noteInfo, boolean changeUpdateTime) {
        db().updateNote(noteInfo, false, changeUpdateTime);
    }

    /**
     * Reads a page's stored elements and hands the List&lt;Object&gt; to the callback at once, on
     * the calling thread, so a page never shows (or saves) before its data is in.
     */
    public void getPageData(PageInfo pageInfo, NoteInfo noteInfo, OnDataCallBack onDataCallBack) {
        onDataCallBack.onCallBack(db().getPageData(pageInfo, noteInfo));
    }

    /**
     * Saves elements in the background, in order with the other saves.
     */
    public void saveElement(final List<Object> elements, final PageInfo pageInfo) {
        final NoteInfo note = noteInfo;
        mSaveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db().savePage(elements, pageInfo, note);
            }
        });
    }

    /**
     * Saves elements on the calling thread.
     */
    public void saveElementOnLine(List<Object> elements, PageInfo pageInfo) {
        db().savePage(elements, pageInfo, noteInfo);
    }

    /**
     * Writes the page's preview (its content without paper) where the page manager looks for it
     * and records the path on the page.
     */
    public void savePreview(PageInfo pageInfo, NoteInfo noteInfo, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String path = CacheUtil.getCachePreview(context, noteInfo.getId()) + "page_" + noteInfo.getId() + "_" + pageInfo.getId() + ".png";
        if (CacheUtil.saveImgByBitmap(context, path, bitmap)) {
            pageInfo.setFilePath(path);
        }
    }

    /**
     * Saves the elements and the preview of a page, then the note. The callback gets the page.
     */
    public void savePage(List<Object> elements, PageInfo pageInfo, NoteInfo noteInfo, Bitmap bitmap, OnDataCallBack onDataCallBack) {
        synchronized (elements) {
            db().savePage(elements, pageInfo, noteInfo);
        }
        savePreview(pageInfo, noteInfo, bitmap);
        db().updateNote(noteInfo, false, true);
        if (onDataCallBack != null) {
            onDataCallBack.onCallBack(pageInfo);
        }
    }

    /**
     * Deletes the pages for good (merge), then saves the note.
     */
    public void realDeletePage(List<PageManageBeen> pages, NoteInfo noteInfo, OnDataCallBack onDataCallBack) {
        for (PageManageBeen page : pages) {
            db().delPage(noteInfo, page.getPageInfo());
        }
        db().updateNote(noteInfo, false, true);
        if (onDataCallBack != null) {
            onDataCallBack.onCallBack(null);
        }
    }

    /**
     * Moves the pages to the recycle bin (one recoverable note each, named after the page's number
     * before the delete), then saves the note. A note is never left without a page.
     */
    public void deletePage(List<PageManageBeen> pages) {
        List<PageInfo> pageInfos = noteInfo.getNoteData().getPageInfos();
        List<PageInfo> numbered = new ArrayList<>(pageInfos);
        for (PageManageBeen page : pages) {
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo == null) {
                continue;
            }
            String name = noteInfo.getDesc() + "-" + (numbered.indexOf(pageInfo) + 1);
            DeletePageUtil.deletePage(context, name, noteInfo, pageInfo);
            db().delPage(noteInfo, pageInfo);
        }
        if (pageInfos.isEmpty()) {
            noteInfo.getNoteData().addPageInfo(-1);
        }
        db().updateNote(noteInfo, false, true);
    }

    /**
     * Moves the pages to the end of another note, with their pictures and previews.
     */
    public void movePage(List<PageManageBeen> pages, int targetNoteId) {
        NoteInfo target = db().selectNoteById(targetNoteId);
        if (target == null || target.getId() == noteInfo.getId()) {
            return;
        }
        for (PageManageBeen page : pages) {
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo == null) {
                continue;
            }
            PageInfo newPage = target.getNoteData().addPageInfo(-1);
            newPage.setPage(pageInfo.getPage());
            newPage.setPageBgColor(pageInfo.getPageBgColor());
            newPage.setOffline(pageInfo.isOffline());
            if (pageInfo.getFilePath() != null) {
                String path = CacheUtil.getCachePreview(context, target.getId()) + "page_" + target.getId() + "_" + newPage.getId() + ".png";
                if (CacheUtil.copyFile(pageInfo.getFilePath(), path)) {
                    newPage.setFilePath(path);
                }
            }
            db().copyPage(noteInfo, pageInfo, target, newPage, true);
            db().delPage(noteInfo, pageInfo);
        }
        if (noteInfo.getNoteData().getPageInfos().isEmpty()) {
            noteInfo.getNoteData().addPageInfo(-1);
        }
        db().updateNote(target, false, true);
        db().updateNote(noteInfo, false, true);
    }

    public void createClipboard() {
        db().createClipboardTable();
    }

    public void copyToClipboard(List<Object> elements) {
        db().createClipboardTable();
        db().copyToClipboard(elements);
    }

    public List<Object> getClipboardData() {
        db().createClipboardTable();
        return db().getClipboardData();
    }

    public boolean isOpenOnline() {
        return SPUtil.getBoolean(SPKey.IS_OPEN_ONLINE, true);
    }

    /**
     * Runs one share on its own thread behind the progress dialog, after clearing the share folder;
     * the work says whether it succeeded, and a failure is toasted.
     */
    private void export(final BooleanSupplier work) {
        view.showProgressDialog(context.getString(R.string.exporting));
        view.setProgressCancelable(false);
        new Thread(() -> {
            boolean failed = true;
            try {
                CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                failed = !work.getAsBoolean();
            } finally {
                endExport(failed);
            }
        }).start();
    }

    private void endExport(final boolean failed) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                if (failed) {
                    view.showToast(context.getString(R.string.export_failed));
                }
                view.setProgressCancelable(true);
                view.dismissProgressDialog();
            }
        });
    }

    public void sharePdf(final List<PageInfo> pages, final boolean withBg) {
        export(() -> {
            String path = PdfUtils.makePdf(context, noteInfo, pages, withBg, false);
            if (path == null) {
                return false;
            }
            ShareUtil.share(context, path);
            return true;
        });
    }

    /**
     * Shares the pages as PNG pictures: the saved preview (or, without one, the stored elements)
     * over the paper, or over white without it.
     */
    public void shareJpg(final List<PageInfo> pages, final boolean withBg) {
        export(() -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (PageInfo pageInfo : pages) {
                Bitmap content = null;
                if (pageInfo.getFilePath() != null) {
                    content = BitmapFactory.decodeFile(pageInfo.getFilePath());
                }
                if (content == null) {
                    content = PathUtil.drawPageContent(db().getPageData(pageInfo, noteInfo), 1057, 1402);
                }
                Bitmap target;
                if (withBg) {
                    target = PathUtil.margetPageAndContent(context, content, pageInfo.getPageBgColor(),
                            pageInfo.getPage() == 1 ? 0 : pageInfo.takePageResources());
                } else {
                    target = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(target);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(content, 0, 0, null);
                }
                String path = CacheUtil.getShareTempPath(context) + noteInfo.getId() + "_" + pageInfo.getId() + "_" + System.currentTimeMillis() + ".png";
                CacheUtil.saveImgByBitmap(context, path, target);
                uris.add(ShareUtil.getImageContentUri(context, new File(path)));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/png");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(intent, "Share"));
            return true;
        });
    }

    /**
     * Shares the pages as the app's own note file: a copy of the note holding only these pages.
     */
    public void sharePartNativeNote(final List<PageManageBeen> pages, final boolean withBg) {
        export(() -> {
            NoteInfo part = noteInfo.copy();
            List<PageInfo> selected = new ArrayList<>();
            for (PageManageBeen page : pages) {
                if (page.getPageInfo() != null) {
                    selected.add(page.getPageInfo().copy());
                }
            }
            part.getNoteData().setPageInfos(selected);
            String path = ShareUtil.packResourcesFile(context, part, true, withBg);
            if (path == null) {
                return false;
            }
            ShareUtil.share(context, path);
            return true;
        });
    }
}
