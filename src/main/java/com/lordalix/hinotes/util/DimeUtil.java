/*
 * Converts dp to whole pixels, rounding to the nearest: e.g. 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28 px.
 */
package com.lordalix.hinotes.util;

import android.content.Context;
import android.content.res.Resources;

import com.lordalix.hinotes.MyApplication;

/**
 * dp to pixel conversion.
 */
public class DimeUtil {

    public static int getDpSize(Context context, int dp) {
        return toPx(context.getResources(), dp);
    }

    /**
     * Uses the application's resources, or the system's before the application exists.
     */
    public static int getDpSize(int dp) {
        return toPx(MyApplication.getInstance() != null ? MyApplication.getInstance().getResources() : Resources.getSystem(), dp);
    }

    public static int dip2px(Context context, int dp) {
        return getDpSize(context, dp);
    }

    private static int toPx(Resources resources, int dp) {
        // The +0.5 before the int cast rounds positive values half up; for negative dp the cast
        // truncates toward zero, e.g. -10 dp at density 2.75 gives -27.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
