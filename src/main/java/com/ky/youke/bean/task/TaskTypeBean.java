/*
 * Holds one entry of a choice menu, built with or without a sort field.
 */
package com.ky.youke.bean.task;

/**
 * Des：任务分类，或排序方式（sortValue 为排序字段）
 */
public class TaskTypeBean {

    private int id;
    private String name;
    private String sortValue;

    /**
     * This constructor leaves sortValue null, so getSortValue returns null for an entry made this
     * way.
     */
    public TaskTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public TaskTypeBean(int id, String name, String sortValue) {
        this.id = id;
        this.name = name;
        this.sortValue = sortValue;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSortValue() {
        return sortValue;
    }
}
