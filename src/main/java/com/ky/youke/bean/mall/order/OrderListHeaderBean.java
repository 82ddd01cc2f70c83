/*
 * Immutable order header with id, status, timestamp and trade_no, all fixed by the constructor; it
 * has no setters.
 */
package com.ky.youke.bean.mall.order;

/**
 * 订单详情头部item
 */
public class OrderListHeaderBean {

    private int id;
    private int status;
    /**
     * Stored as a String, so any date formatting or comparison has to parse it first.
     */
    private String timestamp;
    private String trade_no;

    public OrderListHeaderBean(int id, int status, String timestamp, String trade_no) {
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
        this.trade_no = trade_no;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTrade_no() {
        return trade_no;
    }
}
