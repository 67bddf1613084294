/*
 * Holds the fields of a Baidu upload-task creation response: request id, errno, return_type,
 * uploadid and a list of integer block indices. The snake_case field names mirror the JSON keys,
 * so a mapper binding by property name fills them. The class only stores these values and checks
 * none of them.
 */
package com.lordalix.hinotes.been.netbeen;

import java.util.List;

public class BaiduCreateUploadTaskBeen {

    private long request_id;
    private int errno;
    private int return_type;
    private String uploadid;
    private List<Integer> block_list;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getReturn_type() {
        return return_type;
    }

    public void setReturn_type(int return_type) {
        this.return_type = return_type;
    }

    public String getUploadid() {
        return uploadid;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }

    public List<Integer> getBlock_list() {
        return block_list;
    }

    public void setBlock_list(List<Integer> block_list) {
        this.block_list = block_list;
    }

}
