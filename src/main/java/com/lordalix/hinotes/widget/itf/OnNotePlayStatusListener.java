package com.lordalix.hinotes.widget.itf;

/**
 * Replay of a page's writing. onStop gets the saved file path, or null when nothing was saved.
 */
public interface OnNotePlayStatusListener {
    void onStart();

    void onStop(String savePath);

    void onProgress(int progress);
}
