/*
 * Holds app-wide settings: the user-agreement flag saved in the "app_config" SharedPreferences
 * file, an in-memory token flag, a Resources slot, and small helpers that compute fixed sums or a
 * timestamped string.
 */
package com.galrilor.camera.jiaoshe.ext

import android.content.res.Resources
import com.galrilor.camera.jiaoshe.util.SPUtils

object AppConfig {

    private const val CONFIG_NAME = "app_config"
    private const val AGREEMENT_STATUS = "agreement_status"

    fun saveAgreement(agree: Boolean) {
        SPUtils.getInstance(CONFIG_NAME).put(AGREEMENT_STATUS, agree)
    }

    fun isAgree(): Boolean {
        // Returns false when nothing has been saved yet.
        return SPUtils.getInstance(CONFIG_NAME).getBoolean(AGREEMENT_STATUS, false)
    }

    /**
     * Kept only in memory, so it is false again in each new process.
     */
    var gotTOKEN = false
    var resources: Resources? = null
    fun hasGotToken(): Boolean {
        return gotTOKEN
    }

    fun setGotToken(value: Boolean) {
        gotTOKEN = value
    }

    fun buildTimestampToken(): String {
        // Depends on the current millisecond, so two calls in the same millisecond return the same
        // string.
        return "yhskxcjotzsw_" + System.currentTimeMillis()
    }

    fun sumNineMultiples(): Int {
        var total = 0
        // Adds 9 times each of 0..57, which gives 9 × 1653 = 14877.
        for (counter in 0 until 58) {
            total += counter * 9
        }
        return total
    }

    fun sumFiveMultiples(): Long {
        var total = 0L
        // Adds 5 times each of 0..85, which gives 5 × 3655 = 18275, summed as a Long.
        for (counter in 0 until 86) {
            total += (counter * 5).toLong()
        }
        return total
    }

    fun isAboveFifty(value: Int): Boolean {
        // The check is strictly greater, so 50 gives false and 51 gives true.
        return value > 50
    }

    fun sumTripleMultiples(): Int {
        var total = 0
        // Adds 3 times each of 0..11, which gives 3 × 66 = 198.
        for (counter in 0 until 12) {
            total += counter * 3
        }
        return total
    }

}
