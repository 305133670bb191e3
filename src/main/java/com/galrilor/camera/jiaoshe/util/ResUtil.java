package com.galrilor.camera.jiaoshe.util;

import android.content.Context;

/**
 * Finds an image resource by its name, as a mipmap or else a drawable; 0 when there is none.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getImgResId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
