/*
 * Holds one post shown on a user's own page. It carries the author's uid, username, avatar, age
 * and sex, plus the post text, location, time, photos and counters. Unlike DynamicBean, every
 * field has a setter, so an instance can be built in code one field at a time. Its photos are
 * PhotoBean objects, each wrapping one string v, rather than plain strings. It is Serializable, so
 * it can be passed in a Bundle or Intent extra.
 */
package com.ky.youke.bean.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * Des：个人主页的动态
 */
public class UserCenterDynamicBean implements Serializable {

    /**
     * Primitive fields such as age, sex and the counters read as 0 when never set, so a real 0
     * cannot be told apart from a missing value.
     */
    private int age;
    private String avatar;
    private int comment;
    private int follow;
    private int id;
    private String location;
    /**
     * Each entry's string lives in PhotoBean.v; the list stays null until setPhoto is called.
     */
    private List<PhotoBean> photo;
    private int praise;
    private int praisenum;
    private int report;
    private int sex;
    private String text;
    private String time;
    private int uid;
    private String username;
    private String date;
    private int del;
    private String name;
    private int state;
    private int type;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public void setId(int id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<PhotoBean> getPhoto() {
        return photo;
    }

    public void setPhoto(List<PhotoBean> photo) {
        this.photo = photo;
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

    public void setReport(int report) {
        this.report = report;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Implements Serializable itself because the outer object's photo list holds these entries.
     * Serializing the outer object throws NotSerializableException on any list element that is not
     * serializable.
     */
    public static class PhotoBean implements Serializable {

        private String v;

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }
    }
}
