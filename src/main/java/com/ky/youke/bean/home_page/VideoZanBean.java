/*
 * Read-only avatar and nickname of one user; the class has no setters.
 */
package com.ky.youke.bean.home_page;

/**
 * Des：给视频点赞的用户
 */
public class VideoZanBean {

    private String avatar;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
