package com.lordalix.hinotes.view;

/**
 * View of the note editor.
 */
public interface NoteEditView extends BaseView {
}
