/*
 * Holds one video category as read from the server: its id, name and is_show value, with getters
 * only.
 */
package com.ky.youke.fragment.shooting.videopublish;

/**
 * Des：视频分类
 */
public class VideoTypeBean {

    private int id;
    private int is_show;
    private String name;

    public int getId() {
        return id;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getName() {
        return name;
    }
}
