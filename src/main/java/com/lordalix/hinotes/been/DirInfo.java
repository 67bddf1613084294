package com.lordalix.hinotes.been;

import java.io.Serializable;

/**
 * One row of dir_tb. The folder list is synced to the cloud as Jackson JSON (dir.txt), so the bean
 * keeps symmetric getters and setters and nothing else.
 */
public class DirInfo implements NDInfo, Serializable {
    private static final long serialVersionUID = 10002L;

    private int id;
    private long createTime;
    private long updateTime;
    private long deleteTime;
    private int status;
    private String name;
    private int parentDirId;
    private DirData dirData = new DirData();

    public DirInfo() {
    }

    /**
     * A virtual folder with no row: 0 is the root, -1 the top level of the recycle bin. It has no
     * name and is alive (status 1).
     */
    public DirInfo(int id) {
        this.id = id;
        this.status = 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public long getDeleteTime() {
        return deleteTime;
    }

    @Override
    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getParentDirId() {
        return parentDirId;
    }

    @Override
    public void setParentDirId(int parentDirId) {
        this.parentDirId = parentDirId;
    }

    /**
     * Never null: a row whose extra data could not be read gets an empty DirData.
     */
    public DirData getDirData() {
        if (dirData == null)
            dirData = new DirData();
        return dirData;
    }

    public void setDirData(DirData dirData) {
        this.dirData = dirData;
    }

    @Override
    public int compareTo(NDInfo o) {
        return NoteInfo.compareByOrder(this, o);
    }
}
