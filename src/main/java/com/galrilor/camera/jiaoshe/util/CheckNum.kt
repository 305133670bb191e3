/*
 * Tells whether a string is an Int, or parses as a Double and contains a dot: "12" and "1.5" pass,
 * "abc" fails.
 */
package com.galrilor.camera.jiaoshe.util

object CheckNum {
    /**
     * 判断字符串是否是数字
     */
    fun isNumber(value: String?): Boolean {
        // The non-null assertion throws NullPointerException when value is null.
        return isInteger(value!!) || isDouble(value)
    }

    /**
     * 判断字符串是否是整数
     */
    private fun isInteger(value: String): Boolean {
        try {
            value.toInt()
        } catch (e: NumberFormatException) {
            return false
        }
        return true
    }

    /**
     * 判断字符串是否是浮点数
     */
    private fun isDouble(value: String): Boolean {
        try {
            value.toDouble()
            if (value.contains(".")) {
                return true
            }
            return false
        } catch (e: NumberFormatException) {
            return false
        }
    }
}
