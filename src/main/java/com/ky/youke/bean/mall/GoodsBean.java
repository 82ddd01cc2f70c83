/*
 * Read-only product summary: id, title, image, and price and goldcoin figures, each in a plain and
 * a discount_ form. All prices are Strings, so they must be parsed before any arithmetic.
 */
package com.ky.youke.bean.mall;

/**
 * Des：商品
 */
public class GoodsBean {

    private String discount_goldcoin;
    private String discount_price;
    private String goldcoin;
    private int id;
    private String image;
    private String price;
    private String title;

    public String getDiscount_goldcoin() {
        return discount_goldcoin;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getGoldcoin() {
        return goldcoin;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
