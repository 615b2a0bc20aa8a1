// Stand-in for the Baidu location SDK's BDLocation: a fix with its type and BD-09 position.
package com.baidu.location;

public class BDLocation {
    private int locType;
    private double latitude;
    private double longitude;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
