// Stands in for Umeng's UMConfigure (com.umeng.umsdk:common). Plain stand-in: analytics set-up that only logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Each method only logs; Umeng's real methods set up its analytics.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String appkey, String channel) {
        Log.i(TAG, "preInit channel=" + channel);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i(TAG, "policy granted=" + granted);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i(TAG, "init deviceType=" + deviceType);
    }
}
