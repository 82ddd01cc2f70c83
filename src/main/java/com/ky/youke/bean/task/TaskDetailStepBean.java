/*
 * Holds one step of a task: a text, a link and a list of image strings. Only those three have
 * getters.
 */
package com.ky.youke.bean.task;

import java.util.List;

/**
 * Des：任务步骤
 */
public class TaskDetailStepBean {

    private String id;
    private String description;
    private String link;
    private int sort;
    private int mid;
    private List<String> imgs;

    public TaskDetailStepBean(String id, String description, String link, int sort, int mid, List<String> imgs) {
        this.id = id;
        this.description = description;
        this.link = link;
        this.sort = sort;
        this.mid = mid;
        // The list is stored as passed with no copy, so later changes to the caller's list show
        // through getImgs.
        this.imgs = imgs;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
