/*
 * Holds one video from a followed user: the uploader's uid, nickname and avatar, plus the video's
 * cover and address, all read-only through getters.
 */
package com.ky.youke.adapter.follow;

/**
 * Des：关注的人的视频
 */
public class FollowVideoBean {

    private String avatar;
    private String cover;
    private String nickname;
    private int uid;
    private String video;

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUid() {
        return uid;
    }

    public String getVideo() {
        return video;
    }
}
