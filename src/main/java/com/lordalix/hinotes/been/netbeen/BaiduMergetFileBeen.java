/*
 * Gson holder for the file created by merging the uploaded blocks: it carries errno, the new
 * file's id, hash, name, path, size, times and directory flag. Each getter returns the parsed
 * field unchanged, and keys missing from the reply keep 0 or null.
 */
package com.lordalix.hinotes.been.netbeen;

/**
 * Reply of xpan/file?method=create that merges the uploaded blocks into a file. Field names are
 * the JSON keys.
 */
public class BaiduMergetFileBeen {

    /**
     * Read this first; the other fields are only meaningful when the merge succeeded.
     */
    private int errno;
    /**
     * Declared long so ids beyond the int range parse without overflow.
     */
    private long fs_id;
    private String md5;
    private String server_filename;
    private String path;
    private long size;
    private long ctime;
    private long mtime;
    /**
     * Kept as an int because the JSON sends a number; a boolean field would make Gson throw on it.
     */
    private int isdir;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public long getFs_id() {
        return fs_id;
    }

    public void setFs_id(long fs_id) {
        this.fs_id = fs_id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getServer_filename() {
        return server_filename;
    }

    public void setServer_filename(String server_filename) {
        this.server_filename = server_filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }
}
