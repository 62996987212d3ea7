// Stand-in for the Baidu location SDK's BDLocation (not served here): one location fix. The
// stand-in LocationClient never makes a fix, so no instance is ever filled in.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
