package com.galrilor.camera.jiaoshe.util;

public final class NumberUtil {

    private NumberUtil() {
    }

    /** The number in the text, or 0 when there is none. */
    public static double getDoubleValue(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
