/*
 * Read-only product detail: title, content, a photo list, and price and goldcoin values in three
 * forms each (plain, discount_ and discount_ ending in 5). All money values are Strings, so they
 * must be parsed before comparing or summing. The photo list stays null if it was never filled.
 */
package com.ky.youke.bean.mall;

import java.util.List;

/**
 * Des：商品详情
 */
public class GoodsDetailBean {

    private String content;
    private String discount_goldcoin;
    private String discount_goldcoin5;
    private String discount_price;
    private String discount_price5;
    private String goldcoin;
    private List<String> photo;
    private String price;
    private String title;

    public String getContent() {
        return content;
    }

    public String getDiscount_goldcoin() {
        return discount_goldcoin;
    }

    public String getDiscount_goldcoin5() {
        return discount_goldcoin5;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_price5() {
        return discount_price5;
    }

    public String getGoldcoin() {
        return goldcoin;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
