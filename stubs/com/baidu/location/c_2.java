// Stand-in for Baidu location's BDLocation (obfuscated name kept): one fix; Double.MIN_VALUE means no fix.
package com.baidu.location;

public class c_2 {
    private final double latitude;
    private final double longitude;
    private final String address;

    public c_2(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /** getLatitude */
    public double d() {
        return latitude;
    }

    /** getLongitude */
    public double e() {
        return longitude;
    }

    /** getAddrStr */
    public String k() {
        return address;
    }
}
