package com.lordalix.hinotes.widget.itf;

/**
 * A single result handed back to the caller; its type depends on the call.
 */
public interface OnDataCallBack {
    void onCallBack(Object data);
}
