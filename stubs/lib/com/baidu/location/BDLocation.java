// Stand-in for the map/location SDK (an outside library that can't be had): one location fix.
package com.baidu.location;

/**
 * Keeps only the type, position and city; a fix from the real SDK also carries an accuracy radius,
 * an address and more.
 */
public class BDLocation {
    /** A fix from the network, with the city filled in. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
