/*
 * Pairs a NoteInfo with a selection flag that starts false and changes only through setSelect.
 */
package com.lordalix.hinotes.been;

public class NoteSelectBeen {

    boolean isSelect;
    NoteInfo noteInfo;

    public NoteSelectBeen(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
