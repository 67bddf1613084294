package com.lordalix.hinotes.been;

/**
 * Progress report of a cloud sync. State -2 cloud full, -1 failed, 0 in progress (with sum, cur
 * and the note being handled, which may be null), 1 done.
 */
public class DriveProgress {
    int state;
    int sum;
    int cur;
    NoteInfo curNoteInfo;

    public DriveProgress(int state) {
        this.state = state;
    }

    public DriveProgress(int sum, int cur, NoteInfo curNoteInfo) {
        this.state = 0;
        this.sum = sum;
        this.cur = cur;
        this.curNoteInfo = curNoteInfo;
    }

    public int getState() {
        return state;
    }

    public int getSum() {
        return sum;
    }

    public int getCur() {
        return cur;
    }

    public NoteInfo getCurNoteInfo() {
        return curNoteInfo;
    }
}
