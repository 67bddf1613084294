package com.lordalix.hinotes.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The window size in pixels, refreshed by BaseActivity on create, resume and size changes.
 */
public class WindowUtil {
    public static float WINDOW_WIDTH;
    public static float WINDOW_HEIGHT;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WINDOW_WIDTH = metrics.widthPixels;
        WINDOW_HEIGHT = metrics.heightPixels;
    }
}
