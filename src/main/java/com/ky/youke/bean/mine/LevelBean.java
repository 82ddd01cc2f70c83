/*
 * Read-only level entry: an int level, a name, and money as a float, so decimal amounts may be
 * inexact.
 */
package com.ky.youke.bean.mine;

/**
 * Des：会员等级
 */
public class LevelBean {

    private int level;
    private float money;
    private String name;

    public int getLevel() {
        return level;
    }

    public float getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }
}
