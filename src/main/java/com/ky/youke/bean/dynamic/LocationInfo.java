/*
 * Mutable place record: latitude and longitude as doubles, plus a snippet string. All three have
 * getters and setters, and coordinates that were never set read as 0.0.
 */
package com.ky.youke.bean.dynamic;

/**
 * Des：附近地点
 */
public class LocationInfo {

    private double lat;
    private double lng;
    private String snippet;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
