package com.galrilor.camera.jiaoshe.ext;

import android.app.Application;
import android.content.Context;

/**
 * Every static method returns a fixed default ("", false or null) or does nothing. Callers
 * therefore see every switch off and every string empty, and must handle null from
 * getBasisEntryByPID and the listener factories.
 */
public class BasisTaskImpl {


    public static String getHarmonyVersion() {
        return "";
    }


    public static boolean isExistMarker2() {
        return false;
    }

    public static void getConfAll(Object obj) {
    }


    public static boolean isInOpen(Context context) {
        return false;
    }

    public static void setAgree(boolean agree) {
    }


    public static Object getBasisEntryByPID(String pid) {
        return null;
    }


    public static boolean isTotalWOnoff() {
        return false;
    }

    public static boolean isInsideLOnoff() {
        return false;
    }


    public static String getFieldValue(String fieldName) {
        return "";
    }

    /**
     * Returns "" whatever the input is.
     */
    public static String decryption(String s) {
        return "";
    }

    /**
     * Returns "" whatever object is passed.
     */
    public static String getOaid(Object obj) {
        return "";
    }

    public static void uploadLaunchAndBj() {
    }

    public static void uploadClickPriAgree() {
    }

    public static boolean exeTaskEventResultBoolean(Context context, int i) {
        return false;
    }

    public static boolean wallOpen(Context context, boolean z) {
        return false;
    }

    public static Object createNetListenerImpl(Runnable... runnableArr) {
        return null;
    }

    public static Object createOaidListenerImpl(Runnable runnable) {
        return null;
    }

    public static void initBasis(Application application, Object obj) {
    }

    /**
     * These checks are strict greater-than, so the boundary value itself returns false.
     */
    public boolean exceedsTwo(int value) {
        return value > 2;
    }

    public boolean exceedsFour(int value) {
        return value > 4;
    }

    public boolean exceedsFiftyOne(int value) {
        return value > 51;
    }

    public boolean exceedsSeventyEight(int value) {
        return value > 78;
    }

    /**
     * A fixed literal ending in '_' followed by the current epoch milliseconds. Two calls within
     * the same millisecond return equal strings.
     */
    public String makeStampedToken() {
        return "\u08ef\u08fb\u08f0\u08e9\u08f6\u08f1\u08e5\u08e9\u08ec\u08e3\u08ea\u08ee\u08e4\u08e9\u08ee\u08f2\u08f7\u08fc\u08f2\u08f7\u08f7\u08e6\u08f1\u08f7\u08f7\u08f1\u08e5\u08f7\u08f8\u08ed\u08fa\u08f1\u08fa\u08e5\u08fb\u08f3\u08e9\u08fc\u08f4\u08f1\u08e4\u08e6\u08eb\u08f9\u08f9\u08e7\u08fc\u08f2\u08ee\u08f9\u08ed\u08fc\u08f0\u08fd\u08fe\u08e6\u08ec\u08eb\u08ff\u08ea\u08e5\u08f8\u08f4\u08f0\u08ed\u08fd\u08eb\u08f4\u08e4\u08e5\u08e8\u08f5\u08ed\u08f8\u08e4\u08ee\u08f7\u08f7\u08fc\u08f4\u08ff\u08fc\u08f1\u08f0\u08fc\u08f1\u08f8\u08f5\u08ea\u08f5\u08ee\u08ee\u08ea\u08eb\u08f4\u08e6\u08f1\u08e4\u08e6\u08e4\u08f1\u08ee\u08e9\u08f1\u08e8\u08ed\u08e4\u08fa\u08fa\u08f1\u08f7\u08e8\u08e6\u08f5\u08ed\u08f4\u08f8\u08e9\u08f2\u08e4\u08ea\u08f0\u08fd\u08ec\u08e9\u08f1\u08f7\u08f0\u08ff\u08ef\u08e9\u08ef\u08ff\u08fb\u08fc\u08e5\u08fa\u08f6\u08fa\u08fc\u08f2\u08f8_"
                + System.currentTimeMillis();
    }

    public void stopTasks() {
    }

    /**
     * 10*(78*79/2) = 10*3081 = 30810.
     */
    public int sumTenMultiplesUpTo78() {
        int sum = 0;
        for (int i = 0; i < 79; ++i) {
            sum = sum + (i * 10);
        }
        return sum;
    }

    /**
     * Same shape as makeStampedToken: a fixed prefix plus the millisecond timestamp.
     */
    public String makeStampedTag() {
        return "\u08ee\u08f6\u08ea\u08f2\u08f1\u08f5\u08ed\u08f0\u08f7\u08ef\u08ec\u08f4\u08ef\u08f9\u08e4\u08fa\u08fa\u08e3\u08f2\u08f3\u08fa\u08fe\u08f2\u08e5\u08e6\u08f3\u08f1\u08f8\u08fb\u08f9\u08fb\u08e6\u08fd\u08e3\u08f7\u08f6\u08eb\u08f4\u08fb\u08ef\u08fa\u08fb\u08e5\u08f5\u08ee\u08e6\u08f7\u08f5\u08f8\u08fa\u08f6\u08ff\u08e3\u08fd\u08e5\u08fb\u08ea\u08fb\u08ec\u08f0\u08f7\u08ec\u08f5\u08f2\u08ee\u08e3\u08e4\u08e6\u08e3\u08e9\u08fb\u08e6\u08f3\u08ef\u08f0\u08ee\u08e5\u08ec\u08f1\u08ee\u08f7\u08e9\u08e5\u08ed\u08ee\u08e9\u08e5\u08f7\u08ee\u08ea\u08f1\u08f6\u08f1\u08eb\u08f5\u08eb\u08f2\u08f5\u08f3\u08ed\u08f5\u08ea\u08ed\u08f2\u08e3\u08f5\u08ed\u08ed\u08ef\u08fc\u08fb\u08ec\u08eb\u08ed\u08fd\u08fb\u08e7\u08f5\u08ff\u08ec\u08f2\u08e4\u08ea\u08e7\u08e6\u08e3\u08f7\u08f6\u08ed\u08e5\u08eb\u08f0\u08fa\u08e6\u08f9\u08e9\u08eb\u08f6\u08f6\u08ef\u08f6\u08ed\u08fa\u08e3\u08e9\u08ec\u08f0\u08fc\u08fb\u08ee\u08f6\u08f8\u08f1\u08f3\u08e3\u08f2\u08f1\u08fe\u08e6\u08fd\u08f4\u08ed\u08eb\u08f4\u08f7\u08fb\u08f0\u08ee\u08ea\u08e8\u08e4\u08fc\u08e4\u08e4\u08e3\u08fa\u08e4\u08e8\u08e5\u08e8\u08fa\u08e5\u08f5\u08ee\u08e8\u08f8\u08e5\u08f6\u08e8\u08f3\u08fa\u08f5\u08fc\u08fa\u08e4\u08f8\u08e5\u08e4\u08e3\u08e4\u08f7\u08fb\u08fa\u08f1\u08ef\u08ef\u08f9\u08f1\u08fe\u08e5\u08e6\u08ee\u08fa\u08ea\u08f7\u08e7\u08f0\u08f4\u08f8\u08f2\u08f6\u08ea\u08f4\u08f2\u08ee\u08f5\u08e3_"
                + System.currentTimeMillis();
    }

    public String makeStampedCode() {
        return "\u08f8\u08fb\u08ed\u08f0\u08ef\u08fd\u08e7\u08f6\u08e6\u08eb\u08e8\u08e9\u08ee\u08fe\u08f4\u08ec\u08e7\u08fc\u08f7\u08fb\u08e9\u08f4\u08f5\u08ef\u08f8\u08e3\u08ed\u08ed\u08ff\u08f1\u08f9\u08e8\u08e8\u08f7\u08fd\u08fa\u08f2\u08fa\u08f3\u08fe\u08f8\u08fd\u08ec\u08f9\u08fe\u08ef\u08eb\u08eb\u08f2\u08eb\u08fa\u08f6\u08e6\u08e8\u08ea\u08eb\u08f6\u08ff\u08f4\u08eb\u08fe\u08f6\u08f9\u08e8\u08f3\u08f7\u08f7\u08f8\u08ef\u08ee\u08e7\u08ea\u08fa\u08f3\u08fb\u08f3\u08f2\u08ed\u08f4\u08e4\u08e9\u08e3\u08e6\u08f4\u08f7\u08fe\u08f6\u08eb\u08e9\u08ea\u08fe\u08eb\u08ec\u08ea\u08fb\u08fe\u08eb\u08f7\u08ed\u08f6\u08fa\u08f0\u08e3\u08e7\u08fb\u08f8\u08ed\u08e3\u08ee\u08f8\u08e9\u08e5\u08f2\u08e6\u08e7\u08eb\u08fc\u08e7\u08e4\u08ed\u08fb\u08ea\u08e6\u08f1\u08fc\u08fc\u08ed\u08e6\u08e6\u08e4\u08f8\u08ed\u08ea\u08e4\u08f3\u08f1\u08e9\u08ed\u08fa\u08f8\u08ed\u08f0\u08ef\u08f0\u08f3\u08f0\u08f2\u08f7\u08fb\u08f5\u08fe\u08f0\u08f9\u08f9\u08ea\u08f0\u08ee\u08f6\u08f1\u08f8\u08fc\u08eb\u08e3\u08e9\u08f1\u08e4\u08f9\u08f9\u08f2\u08f4\u08fa\u08e7\u08ef\u08e4\u08f4\u08fc\u08f2\u08e9\u08f0\u08f6\u08e5\u08e3\u08ef\u08f2\u08ec\u08ee\u08ec\u08fd\u08ec\u08ea\u08f7\u08eb\u08e5\u08e9\u08f3\u08f9\u08eb\u08ea\u08f0\u08e6\u08ee\u08f1\u08eb\u08e5\u08ff\u08fa\u08f7\u08e3\u08e7\u08f9\u08e6\u08fc\u08e8\u08ef\u08e5\u08e5\u08f2\u08fb\u08f5_"
                + System.currentTimeMillis();
    }

    /**
     * 8*(98*99/2) = 8*4851 = 38808.
     */
    public long sumEightMultiplesUpTo98() {
        long sum = 0L;
        for (int i = 0; i < 99; ++i) {
            sum = sum + (i * 8);
        }
        return sum;
    }

    /**
     * 5*(15*16/2) = 5*120 = 600.
     */
    public long sumFiveMultiplesUpTo15() {
        long sum = 0L;
        for (int i = 0; i < 16; ++i) {
            sum = sum + (i * 5);
        }
        return sum;
    }

    /**
     * 5*(65*66/2) = 5*2145 = 10725.
     */
    public long sumFiveMultiplesUpTo65() {
        long sum = 0L;
        for (int i = 0; i < 66; ++i) {
            sum += (i * 5);
        }
        return sum;
    }

    /**
     * 0+1+...+11 = 66.
     */
    public int sumFirstTwelveIndices() {
        int sum = 0;
        for (int i = 0; i < 12; ++i) {
            sum = sum + (i * 1);
        }
        return sum;
    }

    public void prepareState() {
    }

    public void flushPending() {
    }

}
