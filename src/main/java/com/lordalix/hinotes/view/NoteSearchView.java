/*
 * View of the note search screen; it adds nothing beyond BaseView.
 */
package com.lordalix.hinotes.view;

public interface NoteSearchView extends BaseView {
}
