/*
 * Gson holder for one folder listing: errno reports the outcome, and list holds one ListDTO per
 * child with its id, path, name, size, type, hash and times. Getters and setters return and store
 * the fields as they are, and keys the reply lacks keep 0 or null.
 */
package com.lordalix.hinotes.been.netbeen;

import java.util.List;

/**
 * Reply of xpan/file?method=list. errno 0 is success (-9 when the folder does not exist). Field
 * names are the JSON keys.
 */
public class BaiduFileListBeen {

    /**
     * Check this before list: on a nonzero value such as -9 the reply may carry no list, which
     * then stays null.
     */
    private int errno;
    /**
     * Declared long so values beyond the int range parse without overflow.
     */
    private long request_id;
    /**
     * Null when the key is absent from the reply; an empty folder can still give an empty list.
     */
    private List<ListDTO> list;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    /**
     * One entry of the folder. Times are in seconds.
     */
    public static class ListDTO {
        /**
         * Declared long so ids beyond the int range parse without overflow.
         */
        private long fs_id;
        private String path;
        private String server_filename;
        private long size;
        /**
         * Kept as an int because the JSON sends a number; a boolean field would make Gson throw on
         * it, so compare with a number.
         */
        private int isdir;
        private int category;
        /**
         * Stored as the string the server sent; nothing here checks its form.
         */
        private String md5;
        /**
         * These four times are seconds, so multiply by 1000 before comparing them with Java
         * millisecond clocks, e.g. 60 becomes 60000.
         */
        private long local_ctime;
        private long local_mtime;
        private long server_ctime;
        private long server_mtime;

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

        public String getServer_filename() {
            return server_filename;
        }

        public void setServer_filename(String server_filename) {
            this.server_filename = server_filename;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getIsdir() {
            return isdir;
        }

        public void setIsdir(int isdir) {
            this.isdir = isdir;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public long getLocal_ctime() {
            return local_ctime;
        }

        public void setLocal_ctime(long local_ctime) {
            this.local_ctime = local_ctime;
        }

        public long getLocal_mtime() {
            return local_mtime;
        }

        public void setLocal_mtime(long local_mtime) {
            this.local_mtime = local_mtime;
        }

        public long getServer_ctime() {
            return server_ctime;
        }

        public void setServer_ctime(long server_ctime) {
            this.server_ctime = server_ctime;
        }

        public long getServer_mtime() {
            return server_mtime;
        }

        public void setServer_mtime(long server_mtime) {
            this.server_mtime = server_mtime;
        }
    }
}
