/*
 * Gson holder for file metadata: the top level carries errno and a list, and each ListDTO entry
 * holds one file's id, name, path, size and link. Keys missing from the reply leave 0 or null, and
 * getters return the fields as parsed.
 */
package com.lordalix.hinotes.been.netbeen;

import java.util.List;

/**
 * Reply of xpan/multimedia?method=filemetas. With dlink=1 each entry carries a download link.
 * Field names are the JSON keys.
 */
public class BaiduFileInfoBeen {

    private int errno;
    /**
     * Null when the reply has no list key, so check it before iterating.
     */
    private List<ListDTO> list;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    public static class ListDTO {
        /**
         * Declared long so ids beyond the int range parse without overflow.
         */
        private long fs_id;
        private String filename;
        private String path;
        private long size;
        /**
         * Null for any entry whose reply lacks the key.
         */
        private String dlink;

        public long getFs_id() {
            return fs_id;
        }

        public void setFs_id(long fs_id) {
            this.fs_id = fs_id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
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

        public String getDlink() {
            return dlink;
        }

        public void setDlink(String dlink) {
            this.dlink = dlink;
        }
    }
}
