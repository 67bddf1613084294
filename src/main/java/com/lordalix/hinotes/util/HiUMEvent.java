/*
 * Gives the app one place to report analytics: callers pass one of the KEY_ constants, whose
 * string values are the event ids sent, optionally with a value, and every event is reported
 * against the application instance.
 */
package com.lordalix.hinotes.util;

import com.lordalix.hinotes.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events, sent through Umeng; a value goes as the event's label.
 */
public class HiUMEvent {
    /**
     * The strings, not the constant names, are what is sent, so changing a value sends later
     * events under a different id.
     */
    public static final String KEY_BANNER = "Banner";
    public static final String KEY_BLUETOOTH_CNN = "BluetoothConnect";
    public static final String KEY_CHANGE_A_NOTE = "ChangeSyncNote";
    public static final String KEY_CNN_GUI_TIME = "ConnectGuideTime";
    public static final String KEY_CNN_SUCCESS = "ConnectSuccess";
    public static final String KEY_COVER = "Cover";
    public static final String KEY_DEVICE_CONNECT = "DeviceConnect";
    public static final String KEY_DEVICE_COUNT = "DeviceCount";
    public static final String KEY_ENCODE = "Encode";
    public static final String KEY_IMP_PDF = "ImportPdf";
    public static final String KEY_LOGIN = "Login";
    public static final String KEY_MY_ACCOUNT = "MyAccount";
    public static final String KEY_NOTE_COUNT = "NoteCount";
    public static final String KEY_PAGE = "Page";
    public static final String KEY_PAGE_COLOR = "PageColor";
    public static final String KEY_PAGE_MOVE = "PageMove";
    public static final String KEY_PEN = "Pen";
    public static final String KEY_PEN_WIDTH = "PenWidth";
    public static final String KEY_RCY_CLEAR = "RecycleClear";
    public static final String KEY_REGISTER = "Register";
    public static final String KEY_RESTORE = "Restore";
    public static final String KEY_SCAN_CNN = "ScanConnect";
    public static final String KEY_SEND_SMS = "SendSms";
    public static final String KEY_SYN_COUNT = "SyncCount";
    public static final String KEY_TUTOR = "Tutor";
    public static final String KEY_TUTOR_5S = "Tutor5s";

    /**
     * Uses the application instance rather than a screen, so the event does not depend on which
     * screen calls it.
     */
    public static void event(String key) {
        MobclickAgent.onEvent(MyApplication.getInstance(), key);
    }

    /**
     * One id with different values groups those values under the same event instead of needing a
     * constant per value.
     */
    public static void event(String key, String value) {
        MobclickAgent.onEvent(MyApplication.getInstance(), key, value);
    }
}
