/*
 * Immutable pair of an area name and a value string, both set only in the constructor.
 */
package com.ky.youke.bean.mine;

/**
 * Des：区/县
 */
public class AreaBean {

    private String area;
    private String value;

    public AreaBean(String area, String value) {
        this.area = area;
        this.value = value;
    }

    public String getArea() {
        return area;
    }

    public String getValue() {
        return value;
    }
}
