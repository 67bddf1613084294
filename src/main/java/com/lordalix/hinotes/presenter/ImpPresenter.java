package com.lordalix.hinotes.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.TutorCreator;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.ZipUtil;
import com.lordalix.hinotes.view.ImpView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the import screen. A PDF is rendered to share-temp pages 0.png, 1.png, ... that
 * become a new note or go into an existing one (NoteSelectPresenter). The app's own .ahn (one
 * note) or .ahns (a zip of .ahn) files are imported as hidden notes (status 2) that become live
 * only when confirmed; ImpActivity deletes the others.
 */
public class ImpPresenter extends BasePresenter<ImpView> {

    public ImpPresenter(BaseActivity activity) {
        super(activity);
    }

    private DatabaseUtil getDb() {
        return MyApplication.getInstance().getDatabaseUtil();
    }

    /**
     * The folder the import goes to, given by ImpActivity.startImpActivity.
     */
    private int getDirId() {
        return context.getIntent().getIntExtra("dir_id", 0);
    }

    /**
     * Renders every page in the background and reports 0..100 on the UI thread. A file that
     * cannot be rendered, for any exception or error, gives a toast and closes the screen.
     */
    public void impPdf(Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                String dirPath = CacheUtil.getShareTempPath(context);
                new File(dirPath).mkdirs();
                try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                     PdfRenderer renderer = new PdfRenderer(fd)) {
                    int count = renderer.getPageCount();
                    if (count == 0) {
                        throw new IOException("no page");
                    }
                    postPdfProgress(0);
                    for (int i = 0; i < count; i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            // Pages are sized in points (1/72 inch); twice that keeps strokes sharp.
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            try (OutputStream out = new FileOutputStream(dirPath + i + ".png")) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            }
                            bitmap.recycle();
                        }
                        postPdfProgress((i + 1) * 100 / count);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ImpView.impFail needs the native layout, so the PDF layout only
                            // toasts and closes.
                            context.showToast(context.getString(R.string.not_supported));
                            context.finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void postPdfProgress(int progress) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setPdfProgress(progress);
                }
            }
        });
    }

    /**
     * Runs on a worker thread: copies the file, unpacks an .ahns, imports every .ahn as a hidden
     * note and hands the list to the view on the UI thread.
     */
    public void impNote(String fileName, Uri uri) {
        List<MainNoteBeen> noteBeens = new ArrayList<>();
        File impDir = new File(context.getCacheDir(), "imp");
        try {
            CacheUtil.delFiles(impDir);
            impDir.mkdirs();
            File srcFile = new File(impDir, new File(fileName).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(srcFile)) {
                CacheUtil.copy(in, out);
            }
            List<File> ahnFiles = new ArrayList<>();
            if (fileName.toLowerCase().endsWith(".ahns")) {
                File ahnsDir = new File(impDir, "ahns");
                ZipUtil.decompress(srcFile.getPath(), ahnsDir.getPath());
                collectAhnFiles(ahnsDir, ahnFiles);
            } else {
                ahnFiles.add(srcFile);
            }
            for (File ahnFile : ahnFiles) {
                NoteInfo noteInfo = ShareUtil.importNote(context, ahnFile.getAbsolutePath(), null, false);
                if (noteInfo == null) {
                    continue;
                }
                noteInfo.setStatus(2);
                noteInfo.setDeleteTime(System.currentTimeMillis());
                noteInfo.setParentDirId(0);
                getDb().updateNote(noteInfo, true, false);
                MainNoteBeen noteBeen = new MainNoteBeen(noteInfo);
                noteBeen.setSize(ahnFile.length());
                noteBeens.add(noteBeen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CacheUtil.delFiles(impDir);
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                if (noteBeens.size() > 0) {
                    view.initNoteInfoUI(noteBeens);
                } else {
                    view.impFail(context.getString(R.string.not_supported));
                }
            }
        });
    }

    /**
     * Adds the .ahn files found below dir.
     */
    private static void collectAhnFiles(File dir, List<File> ahnFiles) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectAhnFiles(file, ahnFiles);
            } else if (file.getName().toLowerCase().endsWith(".ahn")) {
                ahnFiles.add(file);
            }
        }
    }

    public boolean isExitDesc(String desc) {
        return getDb().isExitNoteDesc(desc);
    }

    /**
     * Confirms an imported note: it becomes live in the target folder under a unique name.
     */
    public void updateNoteInf(NoteInfo noteInfo) {
        noteInfo.setStatus(1);
        noteInfo.setDeleteTime(0);
        noteInfo.setParentDirId(getDirId());
        noteInfo.setDesc(getDb().getKeyName(noteInfo));
        getDb().updateNote(noteInfo, false, true);
    }

    /**
     * Saves a rename of a note that is not confirmed yet.
     */
    public void updateNoteDesc(NoteInfo noteInfo) {
        getDb().updateNote(noteInfo, true, false);
    }

    /**
     * A free note name based on baseName; a blank base gives a default name.
     */
    public String getRandomNameText(String baseName) {
        if (baseName == null || baseName.trim().equals("")) {
            return getDb().getRandomDesc();
        }
        return getDb().isExitNoteDesc(baseName) ? getDb().getRandomDesc(baseName) : baseName;
    }

    /**
     * Creates a note named name in the target folder from the rendered pages, then shows the
     * completion dialog.
     */
    public void createPdfNote(String name) {
        List<File> files = new ArrayList<>();
        for (int i = 0; ; i++) {
            File file = new File(CacheUtil.getShareTempPath(context) + i + ".png");
            if (!file.exists()) {
                break;
            }
            files.add(file);
        }
        if (files.size() == 0) {
            view.showToast(context.getString(R.string.not_supported));
            return;
        }
        NoteInfo noteInfo = getDb().createNote(getRandomNameText(name), "", getDirId());
        view.showProgressDialog(context.getString(R.string.importing));
        view.setProgressCancelable(false);
        new TutorCreator().addBitmapNoteToANote(context, noteInfo, 0, files, new TutorCreator.OnCreateProgressListener() {
            @Override
            public void onProgress(NoteInfo note, int total, int pro) {
                if (view == null) return;
                if (total == pro) {
                    view.dismissProgressDialog();
                    view.setProgressCancelable(true);
                    CacheUtil.delFiles(new File(CacheUtil.getShareTempPath(context)));
                    HiUMEvent.event(HiUMEvent.KEY_IMP_PDF);
                    view.showComplete(note);
                } else {
                    view.showProgressDialog(context.getString(R.string.importing) + pro + "/" + total);
                }
            }
        });
    }

    /**
     * Deletes a note that was imported but not confirmed. It may run after the view is detached.
     */
    public void delNote(NoteInfo noteInfo) {
        getDb().delNote(noteInfo);
    }
}
