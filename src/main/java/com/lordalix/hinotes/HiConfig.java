package com.lordalix.hinotes;

/**
 * Build settings. The server addresses and flags come from Java system properties, so a run can
 * point them at its own servers; each URL ends with "/".
 */
public class HiConfig {
    public static String OWNER_URL = System.getProperty("hinotes.owner.url", "http://127.0.0.1:8080/");
    public static String LOGIN_URL = System.getProperty("hinotes.login.url", "http://127.0.0.1:8081/");
    public static String FOREIGN_URL = System.getProperty("hinotes.foreign.url", "http://127.0.0.1:8082/");
    /** The text recognition service: takes a page picture, answers in OcrBeen's shape. */
    public static String OCR_URL = System.getProperty("hinotes.ocr.url", "http://127.0.0.1:8086/");
    /** true: e-mail accounts (international build); false: phone and SMS accounts. */
    public static boolean isForeign = Boolean.getBoolean("hinotes.foreign");
    public static boolean isDebug = Boolean.getBoolean("hinotes.debug");
    /** Pen samples below this pressure (percent of the maximum) count as lifted. */
    public static float FILTER_PRESS = 1f;
    /** Stroke colour of pages synced from the pen. */
    public static int DEFAULT_SYN_COLOR = 0xFF000000;
}
