/*
 * Read-only ledger line with add_time, consumption and route, all Strings, so amounts need parsing
 * before arithmetic.
 */
package com.ky.youke.bean.mine;

/**
 * Des：余额记录
 */
public class YuerListItemBean {

    private String add_time;
    private String consumption;
    private String route;

    public String getAdd_time() {
        return add_time;
    }

    public String getConsumption() {
        return consumption;
    }

    public String getRoute() {
        return route;
    }
}
