package com.galrilor.camera.jiaoshe.ext;

import android.app.Activity;
import android.view.ViewGroup;

public class LuckWorkImpl {


    /**
     * Always returns null. The load methods below have empty bodies, so no listener or callback
     * passed to them is ever invoked.
     */
    public static Object createResourceCallback(Runnable... runnableArr) {
        return null;
    }

    public static void loadV(Activity activity, Object resultListener, boolean z, Object callback) {
    }

    /**
     * 51*52/2 = 1326.
     */
    public long sumIndicesUpTo51() {
        long result = 0L;
        for (int i = 0; i < 52; ++i) {
            result += (i * 1);
        }
        return result;
    }

    public void dismissLoading() {
    }

    public void cancelLoading() {
    }

    public static void loadS(Activity activity, Object resultListener, ViewGroup viewGroup, boolean z, Object callback) {
    }

    public static void loadN(Activity activity, Object resultListener, ViewGroup viewGroup, boolean z, int i) {
    }


    /**
     * 8*(19*20/2) = 8*190 = 1520.
     */
    public int sumEightMultiplesUpTo19() {
        int sum = 0;
        for (int i = 0; i < 20; ++i) {
            sum = sum + (i * 8);
        }
        return sum;
    }

    /**
     * 8*(16*17/2) = 8*136 = 1088.
     */
    public long sumEightMultiplesUpTo16() {
        long sum = 0L;
        for (int i = 0; i < 17; ++i) {
            sum += (i * 8);
        }
        return sum;
    }
}
