/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served here).
 * Written from its callers: ui.activity.SelectAddressActivity reads the fix type, coordinate type,
 * coordinates, city and address; service.LocationService fills them from Android's LocationManager
 * and Geocoder. The type values are this stand-in's own.
 */
package com.baidu.location;

/**
 * Unlike the SDK's BDLocation, this stub holds only these six fields, with plain getters and
 * setters.
 */
public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 1;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 2;
    /** A fix taken without the network. */
    public static final int TypeOffLineLocation = 3;

    private int locType;
    private String coorType;
    private double latitude;
    private double longitude;
    private String city;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
