package com.lordalix.hinotes.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.been.NoteElement;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.JacksonUtil;
import com.lordalix.hinotes.util.cache.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * The app's own notebook file and the system share sheet.
 * <p>
 * A notebook file ({@code <name>.ahn}) is a zip of flat entries: {@code note.json} (the NoteInfo
 * with its pages, as Gson JSON), one {@code page_<pageId>.json} per page (the page's elements as
 * DatabaseUtil.packPageData writes them) and the files of its pages (pictures, page images) and
 * its cover under their bare names, to which the paths inside are cut. An {@code .ahns} file is a
 * zip of .ahn files.
 */
public class ShareUtil {

    private static final String NOTE_FILE = "note.json";

    /**
     * Packs noteInfo into {@code <share temp>/<desc>.ahn} and returns its path. noteInfo is
     * changed (its paths are cut to bare names), so callers pass a copy. The pages' pictures
     * are always packed; withFiles also packs their page images and the cover; without
     * withBackground every page gets blank white paper.
     */
    public static String packResourcesFile(Context context, NoteInfo noteInfo, boolean withFiles, boolean withBackground) {
        String dir = CacheUtil.getShareTempResourcesPath(context);
        CacheUtil.delFiles(new File(dir));
        new File(dir).mkdirs();
        DatabaseUtil databaseUtil = MyApplication.getInstance().getDatabaseUtil();
        if (withFiles) {
            noteInfo.setCoverPath(packFile(noteInfo.getCoverPath(), dir));
        }
        for (PageInfo pageInfo : noteInfo.getNoteData().getPageInfos()) {
            CacheUtil.saveStringToFile(dir + "page_" + pageInfo.getId() + ".json", databaseUtil.packPageData(context, pageInfo, noteInfo));
            if (withFiles) {
                pageInfo.setFilePath(packFile(pageInfo.getFilePath(), dir));
            }
            if (!withBackground) {
                pageInfo.setPage(1);
                pageInfo.setPageBgColor(-1);
            }
        }
        CacheUtil.saveStringToFile(dir + NOTE_FILE, new Gson().toJson(noteInfo));
        return ZipUtil.compress(dir, CacheUtil.getShareTempPath(context) + noteInfo.getDesc(), ".ahn");
    }

    /**
     * Copies a file of the note into the pack folder and returns its bare name, or null when
     * there is no such file.
     */
    private static String packFile(String path, String dir) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String name = new File(path).getName();
        CacheUtil.copyFile(path, dir + name);
        return name;
    }

    /**
     * Reads an .ahn file into the database. With a target, that notebook is overwritten (its id
     * kept); otherwise a new notebook is made, renamed if its name is taken. Times, folder and
     * status come from the file; changeUpdateTime stamps the update time with now instead.
     * Returns the notebook, or null when the file is not a notebook file.
     */
    public static NoteInfo importNote(Context context, String path, NoteInfo target, boolean changeUpdateTime) {
        File dir = new File(context.getCacheDir(), "ahn_import");
        CacheUtil.delFiles(dir);
        String dirPath = dir.getPath() + "/";
        if (!ZipUtil.decompress(path, dirPath) || !new File(dir, NOTE_FILE).isFile()) {
            return null;
        }
        NoteInfo noteInfo;
        try {
            noteInfo = new Gson().fromJson(CacheUtil.fileToString(dirPath + NOTE_FILE), NoteInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (noteInfo == null || noteInfo.getNoteData() == null) {
            return null;
        }
        DatabaseUtil databaseUtil = MyApplication.getInstance().getDatabaseUtil();
        if (target == null) {
            String desc = getPrimaryKeyName(noteInfo.getDesc());
            noteInfo.setId(databaseUtil.createNote(desc, "", noteInfo.getParentDirId()).getId());
            noteInfo.setDesc(desc);
        } else {
            databaseUtil.deleteNotePageData(target, null);
            CacheUtil.delFiles(new File(CacheUtil.getCachePreview(context, target.getId())));
            noteInfo.setId(target.getId());
        }
        String noteDir = CacheUtil.getCachePreview(context, noteInfo.getId());
        new File(noteDir).mkdirs();
        for (File file : dir.listFiles()) {
            if (!file.getName().endsWith(".json")) {
                CacheUtil.copyFile(file.getPath(), noteDir + file.getName());
            }
        }
        noteInfo.setCoverPath(unpackFile(noteInfo.getCoverPath(), noteDir));
        for (PageInfo pageInfo : noteInfo.getNoteData().getPageInfos()) {
            pageInfo.setFilePath(unpackFile(pageInfo.getFilePath(), noteDir));
            File pageFile = new File(dirPath + "page_" + pageInfo.getId() + ".json");
            List<NoteElement> elements = pageFile.isFile() ? JacksonUtil.json2list(CacheUtil.fileToString(pageFile.getPath()), NoteElement.class) : null;
            if (elements != null) {
                databaseUtil.savePageByNoteElement(dirPath, noteDir, elements, pageInfo, noteInfo);
            }
        }
        databaseUtil.updateNote(noteInfo, true, changeUpdateTime);
        return noteInfo;
    }

    /**
     * The path in noteDir of a packed file's bare name, or null when it was not packed.
     */
    private static String unpackFile(String name, String noteDir) {
        if (name == null) {
            return null;
        }
        File file = new File(noteDir + new File(name).getName());
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * name if no live notebook has it, otherwise name followed by the first free number.
     */
    public static String getPrimaryKeyName(String name) {
        DatabaseUtil databaseUtil = MyApplication.getInstance().getDatabaseUtil();
        return databaseUtil.isExitNoteDesc(name) ? databaseUtil.getRandomDesc(name) : name;
    }

    /**
     * Opens the system share sheet for one file.
     */
    public static void share(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(filePath.endsWith(".zip") ? "application/zip" : filePath.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * A media-store Uri for the picture, or its file Uri where the media store does not take it.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.e("ShareUtil", "media store: " + e.getMessage());
        }
        return uri != null ? uri : fileUri(imageFile);
    }

    /**
     * A file Uri that may be handed to other apps (the app has no FileProvider).
     */
    public static Uri fileUri(File file) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        return Uri.fromFile(file);
    }
}
