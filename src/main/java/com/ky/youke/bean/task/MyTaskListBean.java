/*
 * Holds one task of the user's own task list. It has no constructor or setters, so its fields get
 * values only by reflection, as a JSON mapper sets them by name.
 */
package com.ky.youke.bean.task;

/**
 * Des：我的任务
 */
public class MyTaskListBean {

    private String end_time;
    private int id;
    private String money;
    private String name;
    private int num;
    private int nums;

    public String getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public int getNums() {
        return nums;
    }
}
