/*
 * Read-only profile row with uid, id, nickname, avatar and is_follow, plus praise and praisenum.
 * Those two are the only fields with setters, so they can be updated in place without rebuilding
 * the row.
 */
package com.ky.youke.bean.dynamic;

/**
 * Des：关注/粉丝列表的一项
 */
public class FocusDynamicBean {

    private String avatar;
    private int id;
    private int is_follow;
    private String nickname;
    private int praise;
    private int praisenum;
    private int uid;

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPraise() {
        return praise;
    }

    /**
     * Writing praise or praisenum changes only this object; any view already showing it has to be
     * refreshed separately.
     */
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public int getUid() {
        return uid;
    }
}
