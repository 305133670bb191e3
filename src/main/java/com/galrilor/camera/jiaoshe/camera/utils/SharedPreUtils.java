/*
 * Keeps lists as Gson JSON text in the "camera_lists" preferences file, one string per tag,
 * through a single shared instance. The preferences are looked up through the application context
 * on each call.
 */
package com.galrilor.camera.jiaoshe.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrilor.camera.jiaoshe.app.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept in the preferences as JSON under a tag.
 */
public final class SharedPreUtils {

    private static final SharedPreUtils INSTANCE = new SharedPreUtils();

    private SharedPreUtils() {
    }

    public static SharedPreUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return MyApplication.Companion.getCONTEXT().getSharedPreferences("camera_lists", Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String tag, List<T> dataList) {
        // Replaces the whole list under the tag. apply saves in memory at once and writes to disk
        // in the background.
        preferences().edit().putString(tag, new Gson().toJson(dataList)).apply();
    }

    /** The list stored under the tag, or an empty list. */
    public <T> List<T> getDataList(String tag) {
        String json = preferences().getString(tag, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<T> list = new Gson().fromJson(json, new TypeToken<List<T>>() { }.getType());
        // fromJson can give null, for example for a blank stored string, and that also reads as an
        // empty list.
        return list == null ? new ArrayList<>() : list;
    }
}
