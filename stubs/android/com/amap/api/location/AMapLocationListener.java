/*
 * Plain stand-in for the AMap location SDK (com.amap.api.location), which needs a device and a map
 * service that are not here: only the members the app calls, written from its callers.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
