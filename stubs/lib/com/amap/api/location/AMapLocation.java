// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one location result.
// It is an android.location.Location (latitude/longitude/...); the address parts come from
// android.location.Geocoder and are empty strings when unknown. errorCode 0 means a fix.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    /** No location permission. */
    static final int ERROR_NO_PERMISSION = 12;
    /** No fix: no cached position, no enabled provider, or the wait timed out. */
    static final int ERROR_NO_FIX = 4;

    private final int errorCode;
    private final String errorInfo;
    private String province = "";
    private String city = "";
    private String district = "";
    private String poiName = "";
    private String aoiName = "";
    private String adCode = "";

    /** A successful result from a fix, with the address parts of [address] when one was found. */
    AMapLocation(Location fix, Address address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        if (address != null) {
            province = orEmpty(address.getAdminArea());
            city = orEmpty(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            district = orEmpty(address.getSubLocality());
            poiName = orEmpty(address.getFeatureName());
            aoiName = orEmpty(address.getPremises());
            // Geocoder has no administrative-division code; the postal code is the nearest
            // thing it gives. Empty when no address (or none with a postal code) was found.
            adCode = orEmpty(address.getPostalCode());
        }
    }

    /** A failed result. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAdCode() {
        return adCode;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo
                + ", latitude=" + getLatitude() + ", longitude=" + getLongitude()
                + ", province=" + province + ", city=" + city + ", district=" + district
                + ", poiName=" + poiName + ", aoiName=" + aoiName + ", adCode=" + adCode + "}";
    }
}
