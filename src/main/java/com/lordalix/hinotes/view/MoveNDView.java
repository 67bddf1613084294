package com.lordalix.hinotes.view;

/**
 * View of the move-to-folder picker.
 */
public interface MoveNDView extends BaseView {
}
