/*
 * Holds one task zone with its id, name, icon string and is_show flag. With no setters, these are
 * filled only reflectively.
 */
package com.ky.youke.bean.task;

/**
 * Des：任务专区
 */
public class TaskAreaBean {

    private int id;
    private int is_show;
    private String name;
    private String typeico;

    public int getId() {
        return id;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getName() {
        return name;
    }

    public String getTypeico() {
        return typeico;
    }
}
