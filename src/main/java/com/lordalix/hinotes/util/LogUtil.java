/*
 * Writes error-level logs, defaulting a null tag to the app tag and turning a null message into
 * "null".
 */
package com.lordalix.hinotes.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "HiNotes";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
