/*
 * Plain holder for a reply under a video comment, with every field kept as a String. It has
 * getters and setters with no checks.
 */
package com.ky.youke.bean.home_page;

public class VideoReplyDetailBean {

    private String id;
    private String is_works;
    private String works_id;
    private String addtime;
    private String uid;
    private String content;
    private String review_id;
    private String is_show;

    private String parent_name;
    private String sonname;


    /**
     * Fills only works_id, uid, content, review_id, parent_name and sonname. id, is_works, addtime
     * and is_show stay null until their setters run, so readers of those getters must handle null.
     */
    public VideoReplyDetailBean(String works_id, String uid, String content, String review_id, String parent_name,String sonname) {
        this.works_id = works_id;
        this.uid = uid;
        this.content = content;
        this.review_id = review_id;
        this.parent_name = parent_name;
        this.sonname = sonname;
    }

    /**
     * Fills all ten fields, in the order id, is_works, works_id, addtime, uid, content, review_id,
     * is_show, parent_name, sonname. Callers that pass positional strings must keep this order,
     * because every parameter has the same type.
     */
    public VideoReplyDetailBean(String id, String is_works, String works_id, String addtime, String uid, String content, String review_id, String is_show, String parent_name,String sonname) {
        this.id = id;
        this.is_works = is_works;
        this.works_id = works_id;
        this.addtime = addtime;
        this.uid = uid;
        this.content = content;
        this.review_id = review_id;
        this.is_show = is_show;
        this.parent_name = parent_name;
        this.sonname = sonname;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_works() {
        return is_works;
    }

    public void setIs_works(String is_works) {
        this.is_works = is_works;
    }

    public String getWorks_id() {
        return works_id;
    }

    public void setWorks_id(String works_id) {
        this.works_id = works_id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getSonname() {
        return sonname;
    }

    public void setSonname(String sonname) {
        this.sonname = sonname;
    }
}
