package com.galrilor.camera.jiaoshe.util;

import android.graphics.Color;

/**
 * 颜色获取工具类
 */
public class ColorUtil {

    /**
     * 转换颜色
     *
     * @param color 颜色值
     */
    public static int getColor(String color) {
        // Null, malformed or unknown names all return 0, which is fully transparent black.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 转换颜色
     *
     * @param color        颜色值
     * @param defaultColor 异常返回的默认颜色
     */
    public static int getColor(String color, int defaultColor) {
        // Same parsing as above, but any failure returns the caller's default instead of 0.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
