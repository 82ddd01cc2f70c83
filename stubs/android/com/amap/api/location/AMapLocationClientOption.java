/*
 * Plain stand-in for the AMap location SDK (com.amap.api.location), which needs a device and a map
 * service that are not here: only the members the app calls, written from its callers.
 */
package com.amap.api.location;

/** How to locate. The stand-in reports one fix per start, so these change nothing. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }
}
