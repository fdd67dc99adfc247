// Stand-in for the Baidu location SDK's BDLocation (the vendor SDK is not served by the Maven
// mirror): one fix, with the values the tree reads.
package com.baidu.location;

public class BDLocation {

    /** getLocType() of a fix taken from the system's last known GPS or network location. */
    static final int TypeCacheLocation = 65;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final int locType;

    BDLocation(double latitude, double longitude, float radius, String coorType, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }
}
