package com.lordalix.hinotes.widget.itf;

/**
 * A draggable progress bar. isTouching is true only while the user drags it.
 */
public interface OnProgressListener {
    void onStartTrackingTouch();

    void onProgress(long progress, boolean isTouching);

    void onStopTrackingTouch();
}
