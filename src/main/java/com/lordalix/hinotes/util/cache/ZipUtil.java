package com.lordalix.hinotes.util.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of a folder (.zip, .ahn, .ahns).
 */
public class ZipUtil {

    /**
     * Zips every file below srcDir, with paths relative to it, into destPath + ext and returns the
     * archive's path. The archive may lie inside srcDir; it is not added to itself. Null on
     * failure.
     */
    public static String compress(String srcDir, String destPath, String ext) {
        File src = new File(srcDir);
        File dest = new File(destPath + ext);
        if (dest.getParentFile() != null)
            dest.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest))) {
            addToZip(zos, src, "", dest.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            return null;
        }
        return dest.getAbsolutePath();
    }

    private static void addToZip(ZipOutputStream zos, File file, String name, File skip) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null)
                return;
            for (File child : children) {
                addToZip(zos, child, name + child.getName() + (child.isDirectory() ? "/" : ""), skip);
            }
        } else if (file.isFile() && !file.getCanonicalFile().equals(skip)) {
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                CacheUtil.copy(in, zos);
            }
            zos.closeEntry();
        }
    }

    /**
     * Unpacks zipPath into destDir, creating it. Entries that would land outside destDir are
     * skipped. Returns false when the archive cannot be read.
     */
    public static boolean decompress(String zipPath, String destDir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            File base = new File(destDir).getCanonicalFile();
            base.mkdirs();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(base, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(base.getPath() + File.separator))
                    continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    CacheUtil.copy(zis, os);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
