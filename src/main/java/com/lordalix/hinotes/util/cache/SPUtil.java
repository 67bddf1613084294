/*
 * Thin typed wrappers over one app-private SharedPreferences file. Every method reaches the file
 * through the application instance, so callers pass only a key from SPKey and a value or default.
 * Each put writes with commit, which blocks until the value is on disk.
 */
package com.lordalix.hinotes.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordalix.hinotes.MyApplication;

public class SPUtil {
    /**
     * Cached after first use; the context only matters on that first call.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null){
            // MODE_PRIVATE keeps the file readable only by this app.
            mSharedPreferences = context.getSharedPreferences("hiNote2021", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private final static String spName = "hiNote2021";
    public static void putString (String field,String value ) {
        SharedPreferences.Editor editor = getSharedPreferences(MyApplication.getInstance()).edit();
        editor.putString(field, value);
        editor.commit();
    }
    /**
     * Returns defaultValue when the key is absent. A key stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(String field,String defaultValue) {
        SharedPreferences settings = getSharedPreferences(MyApplication.getInstance());
        return settings.getString(field, defaultValue);
    }

    public static void putBoolean (String field,boolean value ) {
        SharedPreferences.Editor editor = getSharedPreferences(MyApplication.getInstance()).edit();
        editor.putBoolean(field, value);
        editor.commit();
    }
    public static boolean getBoolean(String field,boolean defaultValue) {
        SharedPreferences settings = getSharedPreferences(MyApplication.getInstance());
        return settings.getBoolean(field, defaultValue);
    }

    public static void putLong (String field,long value ) {
        SharedPreferences.Editor editor = getSharedPreferences(MyApplication.getInstance()).edit();
        editor.putLong(field, value);
        editor.commit();
    }
    public static long getLong(String field,long defaultValue) {
        SharedPreferences settings = getSharedPreferences(MyApplication.getInstance());
        return settings.getLong(field, defaultValue);
    }

    public static void putInt (String field,int value ) {
        SharedPreferences.Editor editor = getSharedPreferences(MyApplication.getInstance()).edit();
        editor.putInt(field, value);
        editor.commit();
    }
    public static int getInt(String field,int defaultValue) {
        SharedPreferences settings = getSharedPreferences(MyApplication.getInstance());
        return settings.getInt(field, defaultValue);
    }

    /**
     * After removal, every getter for that key returns its default.
     */
    public static void remove(String field) {
        SharedPreferences.Editor editor = getSharedPreferences(MyApplication.getInstance()).edit();
        editor.remove(field);
        editor.commit();
    }
}
