/*
 * Holds one location result in mutable fields, read and written only through its getters and
 * setters.
 */
package com.galrilor.camera.jiaoshe.camera.bean;

/**
 * 定位结果：省、市、区、区域名、经纬度、行政区编码；state 为 1 表示定位成功，0 表示失败。
 */
public class CityBean {
    /**
     * Stays 0 until it is set, so an object that was never filled in reads as a failed location.
     */
    private int state;
    /**
     * The text fields stay null until they are set.
     */
    private String province;
    private String city;
    private String district;
    private String aoiName;
    private String code;
    /**
     * The coordinates stay 0.0 until they are set. Check state rather than testing these for zero.
     */
    private double latitude;
    private double longitude;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
