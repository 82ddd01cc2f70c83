/*
 * Immutable pair of a province name and a value string; both are fixed by the constructor and have
 * no setters.
 */
package com.ky.youke.bean.mine;

/**
 * Des：省份
 */
public class ProvinceBean {

    private String province;
    private String value;

    public ProvinceBean(String province, String value) {
        this.province = province;
        this.value = value;
    }

    public String getProvince() {
        return province;
    }

    public String getValue() {
        return value;
    }
}
