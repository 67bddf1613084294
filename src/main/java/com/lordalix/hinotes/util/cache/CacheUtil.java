package com.lordalix.hinotes.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders and small file helpers. Folder paths end with "/" and the folder exists when
 * the path is returned. Notes, covers and the clipboard live under the files dir; share and export
 * work goes under the cache dir. No method throws a checked exception.
 */
public class CacheUtil {

    /**
     * Baidu uploads a file in blocks of this size.
     */
    private static final int BAIDU_BLOCK_SIZE = 4 * 1024 * 1024;

    private static String dir(File parent, String path) {
        File file = new File(parent, path);
        file.mkdirs();
        return file.getAbsolutePath() + "/";
    }

    /**
     * Everything that belongs to one note; delNote removes it whole.
     */
    public static String getNotePathById(Context context, int noteId) {
        return dir(context.getFilesDir(), "note/" + noteId);
    }

    /**
     * Page previews (page_<note>_<page>.png) and the pictures placed on the note's pages.
     */
    public static String getCachePreview(Context context, int noteId) {
        return dir(context.getFilesDir(), "note/" + noteId + "/preview");
    }

    /**
     * Note cover images.
     */
    public static String getCoverPath(Context context) {
        return dir(context.getFilesDir(), "cover");
    }

    /**
     * Pictures copied to the lasso clipboard.
     */
    public static String getClipBoardPath(Context context) {
        return dir(context.getFilesDir(), "clipboard");
    }

    /**
     * Scratch folder for exports, shares and cloud transfers. Callers empty it with delFiles and
     * write into it right after, so it is created again on every call.
     */
    public static String getShareTempPath(Context context) {
        return dir(context.getCacheDir(), "share/temp");
    }

    /**
     * Pictures of a shared page, under their bare file names.
     */
    public static String getShareTempResourcesPath(Context context) {
        return dir(context.getCacheDir(), "share/resources");
    }

    /**
     * One packed note per file for a batch share.
     */
    public static String getShareBatchPath(Context context) {
        return dir(context.getCacheDir(), "share/batch");
    }

    /**
     * Copies src to dst, creating dst's folders. False when src is null or missing or the copy
     * fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null || !new File(src).isFile())
            return false;
        File target = new File(dst);
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file or a folder with everything in it. Nothing happens for null or a missing
     * file.
     */
    public static void delFiles(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFiles(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Renders a drawable resource to a PNG named fileName in the cover folder.
     */
    public static File drawableToFile(Context context, int resId, String fileName) {
        Drawable drawable = context.getResources().getDrawable(resId, null);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        File file = new File(getCoverPath(context) + fileName);
        saveImgByBitmap(context, file.getAbsolutePath(), bitmap);
        return file;
    }

    /**
     * Writes the bitmap as a PNG to path, creating its folders. False on failure.
     */
    public static boolean saveImgByBitmap(Context context, String path, Bitmap bitmap) {
        if (bitmap == null)
            return false;
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes text as UTF-8 to path, replacing the file.
     */
    public static boolean saveStringToFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file's UTF-8 text, or null when it cannot be read.
     */
    public static String fileToString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paths of the file's upload blocks, in order. A file of one block is its own block; a larger
     * one is cut into 4 MB pieces in the folder "<name>_blocks" beside it. The list is empty when
     * the file cannot be cut.
     */
    public static List<String> splitBaiduFile(String path) {
        List<String> blocks = new ArrayList<>();
        File file = new File(path);
        if (file.length() <= BAIDU_BLOCK_SIZE) {
            blocks.add(file.getAbsolutePath());
            return blocks;
        }
        File blockDir = new File(file.getParentFile(), file.getName() + "_blocks");
        delFiles(blockDir);
        blockDir.mkdirs();
        byte[] buf = new byte[BAIDU_BLOCK_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int index = 0;
            int n;
            while ((n = readFully(in, buf)) > 0) {
                File block = new File(blockDir, "block_" + index++);
                try (OutputStream out = new FileOutputStream(block)) {
                    out.write(buf, 0, n);
                }
                blocks.add(block.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            blocks.clear();
            delFiles(blockDir);
        }
        return blocks;
    }

    /**
     * Lower-case hex MD5 of the file, or null when it cannot be read.
     */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        int n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * Copies the rest of in to out; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
