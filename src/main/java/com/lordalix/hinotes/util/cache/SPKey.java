/*
 * Holds the keys under which settings are stored in shared preferences, each a short numeric
 * string. The values, not the field names, are what get stored. Changing a value strands the data
 * saved under the old one, and two fields with the same value would overwrite each other.
 */
package com.lordalix.hinotes.util.cache;

public class SPKey {
    public static String ERASER_CONFIG = "1";
    public static String PEN_CONFIG = "2";
    public static String LASSO_CONFIG = "3";
    public static String PEN_WIDTH_CONFIG = "4";
    public static String ERASER_WIDTH_CONFIG = "5";

    public static String COLOR_PICKER_ORDINARY_CACHE = "6";
    /**
     * Keys such as "6.5" are just strings, so they sit beside "6" without clashing.
     */
    public static String COLOR_PICKER_MARKER_CACHE = "6.5";
    public static String COLOR_PICKER_TEXT_CACHE = "6.75";

    public static String CLIP_BOARD_RECT = "7";
    public static String CLIP_PICTURE = "8";
    public static String SCALE_ENABLE = "9";

    public static String BIND_NOTE_SYN = "11";
    public static String DEFAULT_SYN_NOTE_ID = "12";

    public static String DEFAULT_PAGE = "14";
    public static String DEFAULT_PAGE_BG_COLOR = "14.5";
    public static String IS_FIRST_START = "15";
    public static String IS_AGREE_POLICY = "16";
    public static String USER_INFO = "17";
    public static String COOKIE = "18";
    public static String IS_OPEN_ONLINE = "19";
    public static String TOKEN = "20";


    //是否拥有设备
    public static String HAD_DEVICE = "21";

    /**
     * Holds the JSON array of isLocate devices that DeviceManager loads and saves.
     */
    public static String PUB_DEV_ARR = "22";
    public static String IS_OPEN_AUTO_CNN = "23";
    public static String IS_CREATE_TUTOR = "24";
    public static String GET_SMS_TIME = "26";
    public static String IS_SHOW_MAIN_GUI = "27";
    public static String IS_CREATE_OPERATE = "28";
    public static String TEXT_CONFIG = "29";


    //是否显示登录
    public static String IS_SHOW_LOGIN_TIP = "30";
    public static String IS_SHOW_NOTE_GUI = "31";

    public static String DEVICE_NAME_FLAG = "32";

    public static String PEN_UP_KEY_SHORTCUT_FUN_MESSAGE = "33";
    //是否开启调试
    public static String IS_DEBUG = "34";
    public static String IS_SEND = "35";

    public static String IS_OPEN_DRIVE = "36";

    //云盘名
    public static String DRIVE_NAME = "37";
    public static String BAIDU_AC_TOKEN = "38";
    public static String BAIDU_REFRESH_TOKEN = "39";
}
