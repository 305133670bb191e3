package com.galrilor.camera.jiaoshe.ext;

import android.content.Context;

public class LuckResultImpl {


    public static void init(Context context, Object test) {
    }

    /**
     * Always returns null; the runnables are never run.
     */
    public static Object createClassifyListener(Runnable... runnableArr) {
        return null;
    }

    public void refreshState() {
    }

    public void clearState() {
    }

}
