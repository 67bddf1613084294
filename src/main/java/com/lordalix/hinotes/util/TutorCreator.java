package com.lordalix.hinotes.util;

import android.graphics.BitmapFactory;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes notebooks from outside content: a tutorial notebook downloaded from the server, and
 * pages made of pictures (the pages of an imported PDF).
 */
public class TutorCreator {

    /**
     * Downloads run one at a time, and a tutorial made once in this process is not made again,
     * so the guide screen and the main screen asking for the same one make a single notebook.
     */
    private static final SingleThreadExecutor EXECUTOR = new SingleThreadExecutor();
    private static final Map<String, NoteInfo> CREATED = new HashMap<>();

    /**
     * Downloads the notebook file (.ahn) at url and adds it at the top level as noteName (made
     * unique). The callback gets the notebook, or null when the download or import fails, on the
     * main thread; the main screen is told to refresh its list.
     */
    public void downLoadZipFile(BaseActivity activity, String url, String noteName, OnDataCallBack onDataCallBack) {
        EXECUTOR.execute(() -> {
            NoteInfo noteInfo = CREATED.get(url);
            if (noteInfo == null) {
                noteInfo = download(activity, url, noteName);
                if (noteInfo != null) {
                    CREATED.put(url, noteInfo);
                    EventBus.getDefault().post(new SimpleEvent<>(6));
                }
            }
            NoteInfo result = noteInfo;
            activity.runOnUiThread(() -> onDataCallBack.onCallBack(result));
        });
    }

    private NoteInfo download(BaseActivity activity, String url, String noteName) {
        File zip = new File(activity.getCacheDir(), "tutor.ahn");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtil.e("TutorCreator", url + ": HTTP " + response.code());
                return null;
            }
            try (OutputStream out = new FileOutputStream(zip)) {
                out.write(response.body().bytes());
            }
        } catch (Exception e) {
            LogUtil.e("TutorCreator", url + ": " + e);
            return null;
        }
        NoteInfo noteInfo = ShareUtil.importNote(activity, zip.getPath(), null, false);
        zip.delete();
        if (noteInfo != null) {
            if (!noteName.equals(noteInfo.getDesc())) {
                noteInfo.setDesc(ShareUtil.getPrimaryKeyName(noteName));
            }
            noteInfo.setParentDirId(0);
            noteInfo.setStatus(1);
            MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, true, false);
        }
        return noteInfo;
    }

    /**
     * Adds one page per picture to noteInfo, from page index insertPage on (-1 appends), on a
     * thread of its own. The picture becomes the page's image and its content (a PDF page
     * picture). The listener hears (note, total, pages done) on the main thread after each page;
     * the last call has done == total and comes after the notebook is saved.
     */
    public void addBitmapNoteToANote(BaseActivity activity, NoteInfo noteInfo, int insertPage, List<File> pngs, OnCreateProgressListener listener) {
        new Thread(() -> {
            DatabaseUtil databaseUtil = MyApplication.getInstance().getDatabaseUtil();
            String dir = CacheUtil.getCachePreview(activity, noteInfo.getId());
            int total = pngs.size();
            for (int i = 0; i < total; i++) {
                int index = insertPage < 0 ? -1 : Math.min(insertPage + i, noteInfo.getNoteData().getPageInfos().size());
                PageInfo pageInfo = noteInfo.getNoteData().addPageInfo(index);
                String path = dir + "page_" + noteInfo.getId() + "_" + pageInfo.getId() + "_" + System.currentTimeMillis() + ".png";
                CacheUtil.copyFile(pngs.get(i).getPath(), path);
                pageInfo.setFilePath(path);
                databaseUtil.savePage(Collections.<Object>singletonList(pagePicture(path)), pageInfo, noteInfo);
                int done = i + 1;
                if (done < total) {
                    activity.runOnUiThread(() -> listener.onProgress(noteInfo, total, done));
                }
            }
            databaseUtil.updateNote(noteInfo, false, true);
            activity.runOnUiThread(() -> listener.onProgress(noteInfo, total, total));
        }).start();
    }

    /**
     * The picture as a page's content: fitted into the page and centred, marked as a PDF page.
     */
    private static PhotoBeen pagePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float scale = Math.min(PathUtil.PAGE_WIDTH / options.outWidth, PathUtil.PAGE_HEIGHT / options.outHeight);
        PhotoBeen photo = new PhotoBeen(PathUtil.PAGE_WIDTH / 2, PathUtil.PAGE_HEIGHT / 2, 0, scale, scale, path);
        photo.setW(options.outWidth);
        photo.setH(options.outHeight);
        photo.setPdf(true);
        return photo;
    }

    public interface OnCreateProgressListener {
        void onProgress(NoteInfo noteInfo, int total, int pro);
    }
}
