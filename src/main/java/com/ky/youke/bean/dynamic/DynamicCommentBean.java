/*
 * Read-only comment record: id, content, a dates string, and the commenter's uid, nickname and
 * avatar. It has no constructor and no setters, so unfilled fields read as null or 0.
 */
package com.ky.youke.bean.dynamic;

/**
 * Des：动态的评论
 */
public class DynamicCommentBean {

    private int id;
    private String avatar;
    private String content;
    private String dates;
    private String nickname;
    private int uid;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getDates() {
        return dates;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUid() {
        return uid;
    }
}
