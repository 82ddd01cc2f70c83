package com.ky.youke.bean.dynamic;

/**
 * Des：动态评论的回复
 */
public class DynamicReplyBean {

    private String content;
    private String sonname;
    /**
     * Id of the comment this reply sits under.
     */
    private int review_id;

    public String getContent() {
        return content;
    }

    public String getSonname() {
        return sonname;
    }

    public int getReview_id() {
        return review_id;
    }
}
