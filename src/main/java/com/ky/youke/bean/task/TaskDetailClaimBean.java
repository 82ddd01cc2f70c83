/*
 * Holds one item that a task asks the user to submit: a title, type, description, note, sort order
 * and content. The constructor sets every field, and nothing here orders items by sort.
 */
package com.ky.youke.bean.task;

/**
 * Des：任务要求提交的一项
 */
public class TaskDetailClaimBean {

    private int id;
    private int mid;
    private String title;
    private int sort;
    private String type;
    private String description;
    private String note;
    private String content;

    public TaskDetailClaimBean(int id, int mid, String title, int sort, String type, String description, String note, String content) {
        this.id = id;
        this.mid = mid;
        this.title = title;
        this.sort = sort;
        this.type = type;
        this.description = description;
        this.note = note;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public int getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public String getContent() {
        return content;
    }

    /**
     * content is the only field that can change after construction; every other value keeps what
     * the constructor was given.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
