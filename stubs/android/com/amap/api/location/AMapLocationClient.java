/*
 * Plain stand-in for the AMap location SDK (com.amap.api.location), which needs a device and a map
 * service that are not here: only the members the app calls, written from its callers.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports one fix per startLocation, on the main looper. The position comes from the system
 * property amap.location, "latitude,longitude,accuracy in metres" (default: DEFAULT_LOCATION). A
 * value that does not read as such reports a failed fix instead, with error code 12.
 */
public class AMapLocationClient {

    public static final String DEFAULT_LOCATION = "39.9087,116.3975,30";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (listener != null) {
            listener.onLocationChanged(read(System.getProperty("amap.location", DEFAULT_LOCATION)));
        }
    }

    private static AMapLocation read(String setting) {
        long now = System.currentTimeMillis();
        String[] parts = setting.split(",");
        try {
            if (parts.length == 3) {
                return new AMapLocation(Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()), Float.parseFloat(parts[2].trim()),
                        now, 0, "success");
            }
        } catch (NumberFormatException e) {
            // Reported below as a failed fix.
        }
        return new AMapLocation(0, 0, 0, now, 12, "no position (amap.location=" + setting + ")");
    }
}
