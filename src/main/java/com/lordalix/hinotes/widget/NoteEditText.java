package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lordalix.hinotes.been.NoteInfo;

/**
 * Note-title field that carries the note it names, so a rename can find its note.
 */
public class NoteEditText extends EditText {
    NoteInfo noteInfo;

    public NoteEditText(Context context) {
        super(context);
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }
}
