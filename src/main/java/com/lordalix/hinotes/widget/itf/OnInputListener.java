package com.lordalix.hinotes.widget.itf;

/**
 * Called when every cell of a code input has been filled.
 */
public interface OnInputListener {
    void onInputFinished(String text);
}
