/*
 * Immutable goods line of an order, fixed by an eight-argument constructor.
 */
package com.ky.youke.bean.mall.order;

/**
 * 订单详情商品item
 */
public class OrderListGoodsBean {

    private int id;
    private int status;
    private int number;
    private String image;
    private String title;
    /**
     * Money values stay Strings; parse total_money and price before doing arithmetic on them.
     */
    private String total_money;
    private String price;
    private String trade_no;

    /**
     * Parameters map to fields in order: the ints id, status and number, then the Strings image,
     * title, total_money, price and trade_no. Five String parameters sit side by side, so passing
     * them out of order compiles and stores wrong values.
     */
    public OrderListGoodsBean(int id, int status, int number, String image, String title, String total_money, String price, String trade_no) {
        this.id = id;
        this.status = status;
        this.number = number;
        this.image = image;
        this.title = title;
        this.total_money = total_money;
        this.price = price;
        this.trade_no = trade_no;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getPrice() {
        return price;
    }

    public String getTrade_no() {
        return trade_no;
    }
}
