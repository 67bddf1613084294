/*
 * Receives a pen choice as two ints, a mode and a colour.
 */
package com.lordalix.hinotes.widget.itf;

public interface OnPenSelectListener {
    void onPenSelect(int mode, int color);
}
