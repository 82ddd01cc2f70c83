/*
 * Read-only pending-review entry: an id, the applicant's nickname and avatar, plus applyname and
 * levelname strings. It has no constructor or setters, so unfilled fields read as null or 0.
 */
package com.ky.youke.bean.mine;

/**
 * Des：待审核的一项
 */
public class ReviewItemBean {

    private String applyname;
    private String avatar;
    private int id;
    private String levelname;
    private String nickname;

    public String getApplyname() {
        return applyname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public String getLevelname() {
        return levelname;
    }

    public String getNickname() {
        return nickname;
    }
}
