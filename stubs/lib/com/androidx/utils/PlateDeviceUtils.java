// Stand-in for the app maker's com.androidx.utils library (PlateDeviceUtils): device facts from
// the build properties.
package com.androidx.utils;

import android.os.Build;

public final class PlateDeviceUtils {

    private PlateDeviceUtils() {
    }

    /** The device maker as the system reports it (Build.MANUFACTURER), never null. */
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
