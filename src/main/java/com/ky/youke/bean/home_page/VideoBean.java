/*
 * Read-only record for one video: the video and cover strings, title and desc, the uploader's
 * nickname and avatar, and play, comment and praise counts. praisenum and praises are separate
 * ints and neither has a setter, so counts read from this object stay as they were filled.
 */
package com.ky.youke.bean.home_page;

/**
 * Des：视频
 */
public class VideoBean {

    private String avatar;
    private int commentnum;
    private String cover;
    private String desc;
    private String nickname;
    private int playnum;
    private int praisenum;
    private int praises;
    private String title;
    private String video;

    public String getAvatar() {
        return avatar;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPlaynum() {
        return playnum;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public int getPraises() {
        return praises;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo() {
        return video;
    }
}
