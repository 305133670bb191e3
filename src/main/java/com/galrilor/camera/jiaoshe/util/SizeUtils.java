/*
 * Converts between dp, sp and pixel units using the system display metrics, reads the physical
 * screen size from the window manager, and turns byte counts into SizeEntry values whose text
 * comes from formatDouble.
 */
package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import com.galrilor.camera.jiaoshe.app.MyApplication;

import java.text.DecimalFormat;

public class SizeUtils {

    /**
     * Rounds to nearest by adding 0.5 before the int cast, e.g. 10dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, which casts to 28; negative inputs truncate toward zero instead.
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Applies the same add-0.5 rounding, e.g. 28px at density 2.75 gives about 10.18 + 0.5, which
     * casts to 10.
     */
    public static int px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // Uses the scaled density, so the user's font size setting changes the result, and the
        // cast truncates rather than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics());
    }

    public static int getWidthPixels(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(MyApplication.Companion.getCONTEXT());
    }

    /**
     * Returns -1 when no window manager is available; on API 17 and above the real size includes
     * system bars such as the navigation bar, while older releases report only the usable area,
     * and either way the value follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static int getScreenHeight() {
        return getScreenHeight(MyApplication.Companion.getCONTEXT());
    }

    /**
     * Mirrors getScreenWidth(Context) but returns the height, again -1 when no window manager is
     * available.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * Holds a number with no unit attached, and toString renders it through formatDouble.
     */
    public static class SizeEntry {
        public final double value;

        public SizeEntry(double value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return formatDouble(value);
        }
    }

    /**
     * Keeps at most two decimals below 100 and one from 100 up, dropping trailing zeros, e.g.
     * 1.234 gives "1.23" and 123.456 gives "123.5"; the decimal separator follows the default
     * locale.
     */
    public static String formatDouble(double value) {
        DecimalFormat df = new DecimalFormat("##.##");
        if (value >= 100d)
            df = new DecimalFormat("##.#");
        return df.format(value);
    }

    /**
     * Every non-zero size is divided by 1024, e.g. 2048 gives 2.0 and 512 gives 0.5.
     */
    public static SizeEntry formatKbSize(long size) {
        if (size == 0) {
            return new SizeEntry(0d);
        }
        if (size < 1024) {
            return new SizeEntry(size / 1024d);
        }
        if (size < (1024 * 1024)) {
            return new SizeEntry(size / 1024d);
        }
        return new SizeEntry(size / 1024d);
    }

    /**
     * Picks the largest unit the size reaches and returns the bare number, e.g. 1536 gives 1.5 in
     * the KB range and 3 * 1024 * 1024 gives 3.0 in the MB range, so the caller must add the unit
     * label.
     */
    public static SizeEntry formatSize(long size) {
        if (size == 0) {
            return new SizeEntry(0d);
        }
        if (size < 1024) { //bytes
            return new SizeEntry(size);
        }
        if (size < (1024 * 1024)) { //kb
            return new SizeEntry(size / 1024d);
        }
        if (size < (1024 * 1024 * 1024)) { //mb
            return new SizeEntry(size / (1024 * 1024d));
        }
        //gb
        return new SizeEntry(size / (1024 * 1024d * 1024d));
    }
}
