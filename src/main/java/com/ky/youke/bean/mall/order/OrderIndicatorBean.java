/*
 * Immutable pair of an int state and its name, both fixed by the constructor; with no setters,
 * changing either means building a new instance.
 */
package com.ky.youke.bean.mall.order;

/**
 * Des：订单状态标签
 */
public class OrderIndicatorBean {

    private int state;
    private String name;

    public OrderIndicatorBean(int state, String name) {
        this.state = state;
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
