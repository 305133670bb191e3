package com.galrilor.camera.jiaoshe.ext;

public class PlateToolsImpl {


    /**
     * Both switches always return false.
     */
    public static boolean isInsideOnoff() {
        return false;
    }

    public static boolean isTotalOnoff() {
        return false;
    }

    /**
     * 9*(19*20/2) = 9*190 = 1710.
     */
    public long sumNineMultiplesUpTo19() {
        long sum = 0L;
        for (int i = 0; i < 20; ++i) {
            sum += (i * 9);
        }
        return sum;
    }
}
