/*
 * Reads and writes typed values in the "mmkv" SharedPreferences file through the application
 * context, with fixed fallbacks for missing keys.
 */
package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrilor.camera.jiaoshe.app.MyApplication;

/**
 * The app's key-value store. It is shared with the maker's PlateMmkvUtils, so a key written
 * through either is read through both. A missing string reads as "", a missing number as 0.
 */
public final class MmkvUtil {

    public static final String STORE_NAME = "mmkv";

    private MmkvUtil() {
    }

    private static SharedPreferences store() {
        return MyApplication.Companion.getCONTEXT().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores each value by its runtime type. Boolean, Integer, Long and Float keep their type and
     * null removes the key. Anything else, such as a Double or a String, is saved as its toString
     * text, so 1.5 becomes "1.5".
     */
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = store().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once, so a get right after sees the new value; the
        // disk write happens later.
        editor.apply();
    }

    public static void setInt(String key, int value) {
        store().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        return store().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    /**
     * If the key holds a value of another type, for example one stored by set as a String,
     * SharedPreferences throws ClassCastException.
     */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return store().getInt(key, defaultValue);
    }
}
