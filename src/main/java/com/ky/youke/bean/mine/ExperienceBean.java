/*
 * Read-only trial offer: a level and name, experience_day as an int count, and experience_money as
 * a String that needs parsing before arithmetic.
 */
package com.ky.youke.bean.mine;

/**
 * Des：体验会员
 */
public class ExperienceBean {

    private int experience_day;
    private String experience_money;
    private int level;
    private String name;

    public int getExperience_day() {
        return experience_day;
    }

    public String getExperience_money() {
        return experience_money;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
