/*
 * Plain stand-in for the AMap search SDK (com.amap.api.services), which needs a map service that is
 * not here: only the members the app calls, written from its callers.
 */
package com.amap.api.services.core;

/** A place found by a search. */
public class PoiItem {

    private final LatLonPoint latLonPoint;
    private final String snippet;
    private final String cityName;

    public PoiItem(LatLonPoint latLonPoint, String snippet, String cityName) {
        this.latLonPoint = latLonPoint;
        this.snippet = snippet;
        this.cityName = cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }
}
