package com.galrilor.camera.jiaoshe.tools.utils

import android.util.Base64

/**
 * Base64 of the pictures sent to and received from the visual service.
 */
object Base64Util {

    /** One line without breaks. */
    fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** The decoded bytes, or null when the text is null or not Base64. */
    fun decode(data: String?): ByteArray? {
        if (data == null) return null
        return try {
            Base64.decode(data, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
