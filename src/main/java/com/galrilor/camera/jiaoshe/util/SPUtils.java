/*
 * Wraps one SharedPreferences file, opened in private mode through the context that MyApplication
 * holds. Each getInstance call builds a new wrapper, but wrappers for the same name read and write
 * the same preferences. setParam picks the editor call from the value's runtime type, and getParam
 * picks the getter from the default's type. A key written through one must therefore be read with
 * a default of the same type.
 */
package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrilor.camera.jiaoshe.app.MyApplication;

/**
 * Preferences in a named file ("spUtils" by default).
 */
public final class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = MyApplication.Companion.getCONTEXT().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public void put(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get made right after already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    /** Stores a String, Integer, Boolean, Float or Long under its own type. */
    public void setParam(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so a null value
            // is stored as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** Reads a value of the default value's type. */
    public Object getParam(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException; for example, an Integer default on a key saved from a Long.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
