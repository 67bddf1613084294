/*
 * Plain Gson holder for the folder that was created: each getter returns the parsed field
 * unchanged, and any key missing from the reply leaves the Java default of 0 or null.
 */
package com.lordalix.hinotes.been.netbeen;

/**
 * Reply of xpan/file?method=create for a folder. Field names are the JSON keys.
 */
public class BaiduCreateDirBeen {

    private int errno;
    /**
     * Declared long so ids beyond the int range parse without overflow.
     */
    private long fs_id;
    private String path;
    private long ctime;
    private long mtime;
    /**
     * Kept as an int because the JSON carries a number here; a boolean field would make Gson throw
     * on a numeric value.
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
