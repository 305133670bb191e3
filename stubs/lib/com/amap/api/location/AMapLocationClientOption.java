// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): the
// settings AMapLocationClient reads for a request.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Which sources to use. High accuracy: satellite (GPS) and network positions both. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean onceLocationLatest;
    boolean needAddress = true;
    long httpTimeOut = 30000L;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /**
     * One fix per startLocation. The stand-in always works this way; the flag is kept for
     * completeness of the caller's settings.
     */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** Prefer the newest of the cached fixes. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        return this;
    }

    /** Whether the fix is turned into an address (via android.location.Geocoder). */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** How long to wait for a fresh fix, in milliseconds, before reporting failure. */
    public AMapLocationClientOption setHttpTimeOut(long millis) {
        this.httpTimeOut = millis;
        return this;
    }
}
