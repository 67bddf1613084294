// Stands in for Umeng's MobclickAgent (com.umeng.umsdk:asms analytics). Plain stand-in: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventID) {
        Log.i(TAG, eventID);
    }

    public static void onEvent(Context context, String eventID, String label) {
        Log.i(TAG, eventID + " " + label);
    }
}
