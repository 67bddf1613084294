package com.lordalix.hinotes.view;

import com.lordalix.hinotes.been.NoteInfo;

public interface NoteSelectView extends BaseView {
    /**
     * The pages were added to this note.
     */
    void showComplete(NoteInfo noteInfo);
}
