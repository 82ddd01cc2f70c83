/*
 * Holds one post's data: the author's uid, username and avatar, plus the text, location, time,
 * photo strings and several counters. It implements Serializable, so a whole instance can be put
 * into a Bundle or Intent extra. Only comment, follow, praise and praisenum have setters, so those
 * four are the only values that can change after the object is filled.
 */
package com.ky.youke.bean.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * Des：动态
 */
public class DynamicBean implements Serializable {

    private String avatar;
    private int comment;
    private int follow;
    private int id;
    private String location;
    /**
     * Stays null unless it is filled, because nothing here initializes it; check it before
     * iterating.
     */
    private List<String> photo;
    private int praise;
    private int praisenum;
    private int report;
    private String text;
    private String time;
    private int uid;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public int getReport() {
        return report;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
