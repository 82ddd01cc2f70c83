/*
 * Read-only category pair: an int id and a display name.
 */
package com.ky.youke.bean.mall;

/**
 * Des：商品分类
 */
public class GoodsTypeBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
