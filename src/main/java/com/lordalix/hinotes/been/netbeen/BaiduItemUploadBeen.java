package com.lordalix.hinotes.been.netbeen;

/**
 * Reply of pcs/superfile2?method=upload for one block. Field names are the JSON keys.
 */
public class BaiduItemUploadBeen {

    private String md5;
    private long request_id;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }
}
