// Stand-in for the app maker's com.androidx.utils library (PlateMmkvUtils): a small key-value
// store. Values really persist, in a private SharedPreferences file of the application.
package com.androidx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrilor.camera.jiaoshe.app.MyApplication;

public final class PlateMmkvUtils {

    private static final String FILE_NAME = "mmkv";

    private PlateMmkvUtils() {
    }

    /**
     * Looked up on each use (the framework caches the file) from the application context
     * MyApplication stores in onCreate, so a new Application instance is always followed.
     */
    private static SharedPreferences prefs() {
        Context context = MyApplication.Companion.getCONTEXT();
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
