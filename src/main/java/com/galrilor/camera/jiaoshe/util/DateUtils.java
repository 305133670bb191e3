/*
 * Gives the current wall-clock time in epoch milliseconds.
 */
package com.galrilor.camera.jiaoshe.util;

public final class DateUtils {

    private DateUtils() {
    }

    /** Now, in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
