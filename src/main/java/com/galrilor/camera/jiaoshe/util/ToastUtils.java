/*
 * Shows short or long toasts with the application context, so callers need no Context of their
 * own.
 */
package com.galrilor.camera.jiaoshe.util;

import android.widget.Toast;

import com.galrilor.camera.jiaoshe.app.MyApplication;

/**
 * Toast utils class
 */

public final class ToastUtils {

    /**
     * Must run on a thread with a Looper, usually the main thread.
     */
    public static void showShort(String message) {
        Toast.makeText(MyApplication.Companion.getCONTEXT(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(MyApplication.Companion.getCONTEXT(), message, Toast.LENGTH_LONG).show();
    }

}
