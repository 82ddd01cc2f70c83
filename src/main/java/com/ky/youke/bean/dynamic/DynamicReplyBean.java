package com.ky.youke.bean.dynamic;

/**
 * Des：动态评论的回复
 */
public class DynamicReplyBean {

    private String content;
    private String sonname;

    public String getContent() {
        return content;
    }

    public String getSonname() {
        return sonname;
    }
}
