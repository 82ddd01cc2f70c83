/*
 * Holds the order id, status, order number and paid amount for an order list footer, as a plain
 * mutable holder with getters and setters.
 */
package com.ky.youke.bean.mall.order;

/**
 * 订单详情底部item
 */
public class OrderListFooterBean {

    private int id; // 订单id
    private int status;
    private String trade_no; // 订单号
    private String total; // 实际支付的金额

    /**
     * Arguments come in the order id, status, amount, order number, which is not the field order;
     * the amount arrives as total_money and is stored in total.
     */
    public OrderListFooterBean(int id, int status, String total_money, String trade_no) {
        this.id = id;
        this.status = status;
        this.trade_no = trade_no;
        this.total = total_money;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads the same field as getTotal, and setTotal_money and setTotal both overwrite that one
     * field.
     */
    public String getTotal_money() {
        return total;
    }

    public void setTotal_money(String total_money) {
        this.total = total_money;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
