/*
 * Carries a chosen place as a message: a text detail plus latitude and longitude. All three values
 * are fixed at construction and only read afterwards.
 */
package com.ky.youke.event;

/**
 * Des：选择位置
 */
public class ChoiceLocationEvent {
    private String locationDetail;
    private double latitude;
    private double longitude;

    public ChoiceLocationEvent(String locationDetail, double latitude, double longitude) {
        this.locationDetail = locationDetail;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
