// Stand-in for the app maker's com.androidx.utils library (PlateRomUtils): ROM detection from the
// build properties.
package com.androidx.utils;

import android.os.Build;

public final class PlateRomUtils {

    private PlateRomUtils() {
    }

    /** True when the device maker or brand is Huawei. */
    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(trim(Build.MANUFACTURER))
                || "huawei".equalsIgnoreCase(trim(Build.BRAND));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
