package com.lordalix.hinotes.view;

/**
 * View of the stroke replay screen.
 */
public interface NoteVideoView extends BaseView {
}
