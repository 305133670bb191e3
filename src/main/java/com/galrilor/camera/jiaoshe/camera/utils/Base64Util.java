package com.galrilor.camera.jiaoshe.camera.utils;

import android.util.Base64;

/**
 * Base64 for the image service: the picture's bytes go out as text and the result comes back so.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /** The bytes as Base64 without line breaks, or null for null. */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes of a Base64 text; no text (an answer without an image) throws. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
