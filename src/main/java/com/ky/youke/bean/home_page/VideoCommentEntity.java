/*
 * Pairs an adapter row type with an untyped payload; getItemType drives the layout choice, and
 * callers must cast getData to the class that type implies.
 */
package com.ky.youke.bean.home_page;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Des：视频评论列表的一行，type 0 为评论（VideoCommentDetailBean），1 为回复（VideoReplyDetailBean）
 */
public class VideoCommentEntity implements MultiItemEntity {

    private int type;
    private Object data;

    public VideoCommentEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
