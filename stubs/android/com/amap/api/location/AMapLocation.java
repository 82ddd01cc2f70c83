/*
 * Plain stand-in for the AMap location SDK (com.amap.api.location), which needs a device and a map
 * service that are not here: only the members the app calls, written from its callers.
 */
package com.amap.api.location;

/** A position fix, or the reason there is none (error code other than 0). */
public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final long time;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(double latitude, double longitude, float accuracy, long time, int errorCode,
                 String errorInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Radius of the fix, in metres. */
    public float getAccuracy() {
        return accuracy;
    }

    /** When the fix was taken, in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
