package com.lordalix.hinotes.widget.itf;

/**
 * Handed to the page canvas; it declares no callback of its own.
 */
public interface OnRecordProgressChangeListener {
}
