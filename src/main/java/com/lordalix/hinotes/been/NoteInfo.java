package com.lordalix.hinotes.been;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;

import java.io.File;
import java.io.Serializable;

/**
 * One row of note_info_tb. The bean is also written with Gson and Jackson, so derived values use a
 * take prefix instead of a getter.
 */
public class NoteInfo implements NDInfo, Serializable {
    private static final long serialVersionUID = 10001L;

    private int id;
    private long createTime;
    private long updateTime;
    private long deleteTime;
    /**
     * 1 normal, 2 in the recycle bin.
     */
    private int status;
    private String desc;
    private String coverPath;
    private NoteData noteData;
    /**
     * 0 is the root folder and -1 the top level of the recycle bin.
     */
    private int parentDirId;

    public NoteInfo() {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public NoteData getNoteData() {
        return noteData;
    }

    public void setNoteData(NoteData noteData) {
        this.noteData = noteData;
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
     * Null when the note has no cover (null, "" or "null"). A bare file name, as an imported note
     * may carry, is resolved against the cover folder.
     */
    public String takeAbsoluteCoverPath() {
        if (coverPath == null || coverPath.equals("") || coverPath.equals("null"))
            return null;
        if (new File(coverPath).isAbsolute())
            return coverPath;
        return CacheUtil.getCoverPath(MyApplication.getInstance()) + coverPath;
    }

    /**
     * Deep copy: the note data is copied too, so the copy can be changed freely.
     */
    public NoteInfo copy() {
        NoteInfo info = new NoteInfo();
        info.setId(id);
        info.setCreateTime(createTime);
        info.setUpdateTime(updateTime);
        info.setDeleteTime(deleteTime);
        info.setStatus(status);
        info.setDesc(desc);
        info.setCoverPath(coverPath);
        info.setNoteData(noteData == null ? null : noteData.copy());
        info.setParentDirId(parentDirId);
        return info;
    }

    @Override
    public int compareTo(NDInfo o) {
        return compareByOrder(this, o);
    }

    /**
     * Newest first by the field DatabaseUtil.NDOrder selects, the same rule as MainNoteBeen: 3
     * update time, 4 delete time, anything else create time. Equal times compare as 0.
     */
    static int compareByOrder(NDInfo a, NDInfo b) {
        switch (DatabaseUtil.NDOrder) {
            case DatabaseUtil.ORDER_UPDATE:
                return Long.compare(b.getUpdateTime(), a.getUpdateTime());
            case DatabaseUtil.ORDER_DELETE:
                return Long.compare(b.getDeleteTime(), a.getDeleteTime());
            default:
                return Long.compare(b.getCreateTime(), a.getCreateTime());
        }
    }
}
