/*
 * Pairs a row type with an untyped payload; the adapter picks a layout from getItemType, and
 * callers cast getData according to that type.
 */
package com.ky.youke.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Des：动态评论列表的一行，type 0 为评论（DynamicCommentBean），1 为回复（DynamicReplyBean）
 */
public class DynamicCommentEntity implements MultiItemEntity {

    private int type;
    private Object data;

    public DynamicCommentEntity(int type, Object data) {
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
