/*
 * Read-only user search hit: uid, unique_id, nickname, avatar, a num count and is_follow.
 */
package com.ky.youke.bean.search;

/**
 * Des：搜索到的用户
 */
public class SearchUserBean {

    private String avatar;
    private int is_follow;
    private String nickname;
    private int num;
    private int uid;
    private String unique_id;

    public String getAvatar() {
        return avatar;
    }

    public int getIs_follow() {
        return is_follow;
    }

    /**
     * The only setter here, so a follow or unfollow can be shown by changing is_follow in place
     * without reloading the list.
     */
    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNum() {
        return num;
    }

    public int getUid() {
        return uid;
    }

    public String getUnique_id() {
        return unique_id;
    }
}
