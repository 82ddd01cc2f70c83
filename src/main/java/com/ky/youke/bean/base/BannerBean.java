/*
 * Read-only holder pairing an int id with an advers string, with no setters.
 */
package com.ky.youke.bean.base;

/**
 * Des：广告轮播图
 */
public class BannerBean {

    private String advers;
    private int id;

    public String getAdvers() {
        return advers;
    }

    public int getId() {
        return id;
    }
}
