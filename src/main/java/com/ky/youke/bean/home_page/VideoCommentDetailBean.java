/*
 * Holds one video comment, filled entirely by its ten-argument constructor; no field can change
 * afterwards because there are no setters.
 */
package com.ky.youke.bean.home_page;

/**
 * Des：视频评论
 */
public class VideoCommentDetailBean {

    private int id;
    private String is_works;
    private String works_id;
    private String addtime;
    private int uid;
    private String content;
    private String is_show;
    private String avatar;
    private String nickname;
    private String dates;

    /**
     * Arguments are stored in field order, and the types are mixed: id and uid are ints, while
     * is_works, works_id, is_show and both time values are Strings. Swapping two String arguments
     * still compiles but silently stores wrong values.
     */
    public VideoCommentDetailBean(int id, String is_works, String works_id, String addtime, int uid, String content, String is_show, String avatar, String nickname, String dates) {
        this.id = id;
        this.is_works = is_works;
        this.works_id = works_id;
        this.addtime = addtime;
        this.uid = uid;
        this.content = content;
        this.is_show = is_show;
        this.avatar = avatar;
        this.nickname = nickname;
        this.dates = dates;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDates() {
        return dates;
    }
}
