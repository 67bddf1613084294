// Stands in for Umeng's MobclickAgent (com.umeng.umsdk:asms analytics). Plain stand-in: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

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

    public static void onEvent(Context context, String eventID, Map<String, String> map) {
        Log.i(TAG, eventID + " " + map);
    }

    public static void onEventObject(Context context, String eventID, Map<String, Object> map) {
        Log.i(TAG, eventID + " " + map);
    }
}
