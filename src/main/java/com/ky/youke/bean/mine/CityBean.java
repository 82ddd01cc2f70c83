/*
 * Immutable pair of a city name and a value string, both set only in the constructor.
 */
package com.ky.youke.bean.mine;

/**
 * Des：城市
 */
public class CityBean {

    private String city;
    private String value;

    public CityBean(String city, String value) {
        this.city = city;
        this.value = value;
    }

    public String getCity() {
        return city;
    }

    public String getValue() {
        return value;
    }
}
