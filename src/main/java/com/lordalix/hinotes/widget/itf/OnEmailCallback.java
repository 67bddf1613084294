/*
 * Reports an outcome as one boolean, true meaning success.
 */
package com.lordalix.hinotes.widget.itf;

public interface OnEmailCallback {
    void onCallback(boolean success);
}
