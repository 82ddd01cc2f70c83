/*
 * Read-only ledger line with addtime, money and route, all kept as Strings and with no setters.
 */
package com.ky.youke.bean.mine;

/**
 * Des：金币记录
 */
public class CoinListItemBean {

    private String addtime;
    private String money;
    private String route;

    public String getAddtime() {
        return addtime;
    }

    public String getMoney() {
        return money;
    }

    public String getRoute() {
        return route;
    }
}
