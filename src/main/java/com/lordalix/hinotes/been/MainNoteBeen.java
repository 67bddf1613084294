/*
 * Wraps an NDInfo item for a note list and adds selection, size, validity and a drive state; items
 * sort by one of their timestamps. The sort key comes from the static DatabaseUtil.NDOrder, which
 * is read on each comparison.
 */
package com.lordalix.hinotes.been;

import com.lordalix.hinotes.util.cache.DatabaseUtil;

public class MainNoteBeen implements Comparable<MainNoteBeen>{
    /**
     * These constants are the candidate values for driveState.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_UP = 1;
    public static final int STATE_DOWN = 2;
    public static final int STATE_SYN = 3;
    public static final int STATE_NETWORK_ERROR = 4;


    boolean isSelect = false;
    NDInfo ndInfo;
    long size;
    boolean valid = true;
    /**
     * -1 matches none of the STATE_ constants, so it marks a state that has not been set yet.
     */
    int driveState = -1;

    public MainNoteBeen(NDInfo ndInfo) {
        this.ndInfo = ndInfo;
    }

    /**
     * Accepting a NoteInfo compiles only because NoteInfo is an NDInfo, so both constructors fill
     * the same field.
     */
    public MainNoteBeen(NoteInfo ndInfo) {
        this.ndInfo = ndInfo;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public NDInfo getNdInfo() {
        return ndInfo;
    }

    public void setNdInfo(NDInfo ndInfo) {
        this.ndInfo = ndInfo;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getDriveState() {
        return driveState;
    }

    public void setDriveState(int driveState) {
        this.driveState = driveState;
    }

    /**
     * The arguments are swapped so larger times sort first: for create times 100 and 200,
     * a.compareTo(b) is Long.compare(200, 100) = 1, so b goes first. Case 2 and any unlisted value
     * both use create time. NDOrder should not change during a sort, or comparisons will mix keys.
     */
    @Override
    public int compareTo(MainNoteBeen data) {
        // newest first by the field selected in DatabaseUtil.NDOrder
        switch (DatabaseUtil.NDOrder) {
            case 2:
                return Long.compare(data.getNdInfo().getCreateTime(), getNdInfo().getCreateTime());
            case 3:
                return Long.compare(data.getNdInfo().getUpdateTime(), getNdInfo().getUpdateTime());
            case 4:
                return Long.compare(data.getNdInfo().getDeleteTime(), getNdInfo().getDeleteTime());
            default:
                return Long.compare(data.getNdInfo().getCreateTime(), getNdInfo().getCreateTime());
        }

    }
}
