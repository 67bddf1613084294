package com.lordalix.hinotes.been;

import java.io.Serializable;

/**
 * One audio recording of a note, kept inside the serialized NoteData.
 */
public class RecordBeen implements Serializable {
    /**
     * Changing this makes previously serialized notes fail to load.
     */
    private static final long serialVersionUID = 10007L;

    int id;
    /**
     * Absolute path of the audio file.
     */
    String fp;
    /**
     * Wall-clock time the recording started, in ms.
     */
    long beginTime;
    /**
     * Length in ms.
     */
    long duration;
    /**
     * List selection only; neither serialized nor written by Gson.
     */
    transient boolean isSelect;

    public RecordBeen() {
    }

    public RecordBeen(int id, String fp, long beginTime, long duration) {
        this.id = id;
        this.fp = fp;
        this.beginTime = beginTime;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * The copy starts unselected.
     */
    public RecordBeen copy() {
        return new RecordBeen(id, fp, beginTime, duration);
    }
}
