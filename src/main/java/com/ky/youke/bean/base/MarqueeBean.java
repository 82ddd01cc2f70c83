/*
 * Read-only holder for a single txt string; it has no setter.
 */
package com.ky.youke.bean.base;

/**
 * Des：跑马灯的一行文字
 */
public class MarqueeBean {

    private String txt;

    public String getTxt() {
        return txt;
    }
}
