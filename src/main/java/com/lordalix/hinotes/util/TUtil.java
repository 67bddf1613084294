/*
 * Hands the message to CustomToast's shared instance, calling it directly on the main thread and
 * otherwise posting the call through a main-looper Handler.
 */
package com.lordalix.hinotes.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordalix.hinotes.widget.CustomToast;

/**
 * Shows the app's toast; callable from any thread.
 */
public class TUtil {

    public static void show(Context context, String msg) {
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CustomToast.INSTANCE.showToast(app, msg);
        } else {
            // Off the main thread the toast is queued, so this method returns before it shows.
            new Handler(Looper.getMainLooper()).post(() -> CustomToast.INSTANCE.showToast(app, msg));
        }
    }
}
