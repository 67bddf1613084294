// Part of the Huawei Drive SDK stand-in (not an SDK class): the storage of the stand-in drive. Each account (union id)
// has a folder, under the Java system property stub.huawei.drive.dir or else under the app's files dir
// (huawei_drive/); each file is <id>.properties (metadata) plus <id>.data (content). Queries support the SDK's
// "field = 'v'", "field != 'v'" (fileName, mimeType) and "'id' in parentFolder" clauses joined by "and"; orderBy
// takes fileName, createdTime and editedTime, each optionally "desc". The capacity is the system property
// stub.huawei.drive.capacity (bytes; default 5 GiB).
package com.huawei.cloud.services.drive;

import android.content.Context;

import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.util.DateTime;
import com.huawei.cloud.services.drive.model.About;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DriveStore {
    static final String DIR_PROPERTY = "stub.huawei.drive.dir";
    static final String CAPACITY_PROPERTY = "stub.huawei.drive.capacity";
    private static final String FOLDER_MIME_TYPE = "application/vnd.huawei-apps.folder";
    private static final String ROOT = "root";
    private static final Object LOCK = new Object();
    private static final Pattern COMPARISON = Pattern.compile("(\\w+)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern MEMBERSHIP = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+(\\w+)");

    private final java.io.File dir;

    DriveStore(Context context, String unionId) {
        String root = System.getProperty(DIR_PROPERTY);
        java.io.File base = root != null ? new java.io.File(root) : new java.io.File(context.getFilesDir(), "huawei_drive");
        dir = new java.io.File(base, unionId.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    FileList list(String query, Integer pageSize, String orderBy, String cursor) throws IOException {
        List<Predicate<File>> filters = parseQuery(query);
        Comparator<File> order = parseOrder(orderBy);
        int size = pageSize == null ? 100 : pageSize;
        int start;
        try {
            // The cursor is read as a decimal offset into the sorted matches, and the next cursor
            // is that offset as text. Huawei Drive issues opaque cursor tokens instead, so a
            // cursor that is not a number fails here with a 400.
            start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            throw new IOException("400 Bad Request: invalid cursor " + cursor);
        }
        if (size <= 0 || start < 0) {
            throw new IOException("400 Bad Request: invalid pageSize or cursor");
        }
        List<File> matches = new ArrayList<>();
        synchronized (LOCK) {
            for (File file : loadAll()) {
                boolean match = true;
                for (Predicate<File> filter : filters) {
                    match &= filter.test(file);
                }
                if (match) {
                    matches.add(file);
                }
            }
        }
        matches.sort(order);
        int end = Math.min(start + size, matches.size());
        List<File> page = start < end ? new ArrayList<>(matches.subList(start, end)) : new ArrayList<>();
        return new FileList().setFiles(page).setNextCursor(end < matches.size() ? String.valueOf(end) : null);
    }

    File create(File metadata, FileContent content) throws IOException {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            File file = new File().setId(UUID.randomUUID().toString().replace("-", ""))
                    .setFileName(metadata.getFileName())
                    .setMimeType(metadata.getMimeType() != null ? metadata.getMimeType()
                            : content != null && content.getType() != null ? content.getType() : "application/octet-stream")
                    .setParentFolder(metadata.getParentFolder() == null || metadata.getParentFolder().isEmpty()
                            ? Collections.singletonList(ROOT) : new ArrayList<>(metadata.getParentFolder()))
                    .setCreatedTime(metadata.getCreatedTime() != null ? metadata.getCreatedTime() : new DateTime(now))
                    .setEditedTime(metadata.getEditedTime() != null ? metadata.getEditedTime() : new DateTime(now))
                    .setAppSettings(metadata.getAppSettings())
                    .setSize(0L);
            if (file.getFileName() == null || file.getFileName().isEmpty()) {
                throw new IOException("400 Bad Request: fileName is required");
            }
            checkParents(file.getParentFolder());
            if (content != null) {
                writeContent(file, content, 0);
            }
            save(file);
            return file;
        }
    }

    File update(String id, File metadata, FileContent content) throws IOException {
        synchronized (LOCK) {
            File file = require(id);
            if (metadata != null) {
                if (metadata.getFileName() != null) {
                    file.setFileName(metadata.getFileName());
                }
                if (metadata.getMimeType() != null) {
                    file.setMimeType(metadata.getMimeType());
                }
                if (metadata.getParentFolder() != null && !metadata.getParentFolder().isEmpty()) {
                    checkParents(metadata.getParentFolder());
                    file.setParentFolder(new ArrayList<>(metadata.getParentFolder()));
                }
                if (metadata.getCreatedTime() != null) {
                    file.setCreatedTime(metadata.getCreatedTime());
                }
                if (metadata.getAppSettings() != null) {
                    file.setAppSettings(metadata.getAppSettings());
                }
            }
            file.setEditedTime(metadata != null && metadata.getEditedTime() != null
                    ? metadata.getEditedTime() : new DateTime(System.currentTimeMillis()));
            if (content != null) {
                writeContent(file, content, file.getSize());
            }
            save(file);
            return file;
        }
    }

    File get(String id) throws IOException {
        synchronized (LOCK) {
            return require(id);
        }
    }

    void download(String id, long first, long last, OutputStream out) throws IOException {
        synchronized (LOCK) {
            File file = require(id);
            long end = last < 0 ? file.getSize() - 1 : Math.min(last, file.getSize() - 1);
            if (end < first) {
                return;
            }
            try (RandomAccessFile data = new RandomAccessFile(dataFile(id), "r")) {
                data.seek(first);
                byte[] buffer = new byte[8192];
                long left = end - first + 1;
                while (left > 0) {
                    int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        }
    }

    void delete(String id) throws IOException {
        synchronized (LOCK) {
            File file = require(id);
            if (FOLDER_MIME_TYPE.equals(file.getMimeType())) {
                for (File child : loadAll()) {
                    if (child.getParentFolder().contains(id)) {
                        delete(child.getId());
                    }
                }
            }
            dataFile(id).delete();
            metaFile(id).delete();
        }
    }

    About about() throws IOException {
        synchronized (LOCK) {
            return new About().setStorageQuota(new About.StorageQuota()
                    .setUsedSpace(usedSpace()).setUserCapacity(capacity()));
        }
    }

    private static long capacity() {
        return Long.getLong(CAPACITY_PROPERTY, 5L * 1024 * 1024 * 1024);
    }

    private long usedSpace() throws IOException {
        long used = 0;
        for (File file : loadAll()) {
            used += file.getSize();
        }
        return used;
    }

    private void checkParents(List<String> parents) throws IOException {
        for (String parent : parents) {
            if (!ROOT.equals(parent)) {
                File folder = load(parent);
                if (folder == null || !FOLDER_MIME_TYPE.equals(folder.getMimeType())) {
                    throw new IOException("404 Not Found: parent folder " + parent);
                }
            }
        }
    }

    private void writeContent(File file, FileContent content, long oldSize) throws IOException {
        java.io.File source = content.getFile();
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException("No content file " + source);
        }
        if (usedSpace() - oldSize + source.length() > capacity()) {
            throw new IOException("403 Forbidden: storage quota exceeded");
        }
        mkdirs();
        java.io.File tmp = new java.io.File(dir, file.getId() + ".tmp");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        java.io.File data = dataFile(file.getId());
        data.delete();
        if (!tmp.renameTo(data)) {
            throw new IOException("Cannot store the content of " + file.getId());
        }
        file.setSize(data.length());
    }

    private File require(String id) throws IOException {
        File file = id == null ? null : load(id);
        if (file == null) {
            throw new IOException("404 Not Found: file " + id);
        }
        return file;
    }

    private java.io.File metaFile(String id) {
        return new java.io.File(dir, id + ".properties");
    }

    private java.io.File dataFile(String id) {
        return new java.io.File(dir, id + ".data");
    }

    private void mkdirs() throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    private void save(File file) throws IOException {
        mkdirs();
        Properties p = new Properties();
        p.setProperty("id", file.getId());
        p.setProperty("fileName", file.getFileName());
        p.setProperty("mimeType", file.getMimeType());
        p.setProperty("parentFolder", String.join(",", file.getParentFolder()));
        p.setProperty("createdTime", String.valueOf(file.getCreatedTime().getValue()));
        p.setProperty("editedTime", String.valueOf(file.getEditedTime().getValue()));
        p.setProperty("size", String.valueOf(file.getSize()));
        if (file.getAppSettings() != null) {
            for (Map.Entry<String, String> entry : file.getAppSettings().entrySet()) {
                p.setProperty("appSettings." + entry.getKey(), entry.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(metaFile(file.getId()))) {
            p.store(out, null);
        }
    }

    private File load(String id) throws IOException {
        if (!id.matches("[0-9a-f]+")) {
            return null;
        }
        java.io.File meta = metaFile(id);
        if (!meta.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(meta)) {
            p.load(in);
        }
        Map<String, String> appSettings = null;
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("appSettings.")) {
                if (appSettings == null) {
                    appSettings = new HashMap<>();
                }
                appSettings.put(key.substring("appSettings.".length()), p.getProperty(key));
            }
        }
        return new File().setId(id)
                .setFileName(p.getProperty("fileName"))
                .setMimeType(p.getProperty("mimeType"))
                .setParentFolder(new ArrayList<>(Arrays.asList(p.getProperty("parentFolder").split(","))))
                .setCreatedTime(new DateTime(Long.parseLong(p.getProperty("createdTime"))))
                .setEditedTime(new DateTime(Long.parseLong(p.getProperty("editedTime"))))
                .setSize(Long.parseLong(p.getProperty("size")))
                .setAppSettings(appSettings);
    }

    private List<File> loadAll() throws IOException {
        List<File> files = new ArrayList<>();
        java.io.File[] metas = dir.listFiles((d, name) -> name.endsWith(".properties"));
        if (metas != null) {
            for (java.io.File meta : metas) {
                File file = load(meta.getName().substring(0, meta.getName().length() - ".properties".length()));
                if (file != null) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private static List<Predicate<File>> parseQuery(String query) throws IOException {
        List<Predicate<File>> filters = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return filters;
        }
        for (String clause : splitAnd(query)) {
            Matcher comparison = COMPARISON.matcher(clause);
            Matcher membership = MEMBERSHIP.matcher(clause);
            if (comparison.matches()) {
                String field = comparison.group(1);
                boolean equal = comparison.group(2).equals("=");
                String value = unescape(comparison.group(3));
                if (field.equals("fileName")) {
                    filters.add(f -> value.equals(f.getFileName()) == equal);
                } else if (field.equals("mimeType")) {
                    filters.add(f -> value.equals(f.getMimeType()) == equal);
                } else {
                    throw new IOException("400 Bad Request: unsupported query field " + field);
                }
            } else if (membership.matches() && membership.group(2).equals("parentFolder")) {
                String value = unescape(membership.group(1));
                filters.add(f -> f.getParentFolder().contains(value));
            } else {
                throw new IOException("400 Bad Request: unsupported query " + clause);
            }
        }
        return filters;
    }

    /** Splits on " and " outside quoted values. */
    private static List<String> splitAnd(String query) {
        List<String> clauses = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && query.regionMatches(true, i, " and ", 0, 5)) {
                clauses.add(query.substring(start, i).trim());
                start = i + 5;
                i += 4;
            }
        }
        clauses.add(query.substring(start).trim());
        return clauses;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static Comparator<File> parseOrder(String orderBy) throws IOException {
        Comparator<File> order = null;
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<File> key;
                switch (words[0]) {
                    case "fileName":
                        key = Comparator.comparing(File::getFileName);
                        break;
                    case "createdTime":
                        key = Comparator.comparingLong(f -> f.getCreatedTime().getValue());
                        break;
                    case "editedTime":
                        key = Comparator.comparingLong(f -> f.getEditedTime().getValue());
                        break;
                    default:
                        throw new IOException("400 Bad Request: unsupported orderBy " + part);
                }
                if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                    key = key.reversed();
                }
                order = order == null ? key : order.thenComparing(key);
            }
        }
        Comparator<File> byId = Comparator.comparing(File::getId);
        return order == null ? byId : order.thenComparing(byId);
    }
}
