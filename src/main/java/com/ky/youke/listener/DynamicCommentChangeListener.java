/*
 * Two doReplay overloads, for a dynamic comment and for a reply, each with the row's position.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.dynamic.DynamicCommentBean;
import com.ky.youke.bean.dynamic.DynamicReplyBean;

/**
 * Des：回复动态评论
 */
public interface DynamicCommentChangeListener {
    void doReplay(DynamicCommentBean bean, int position);

    void doReplay(DynamicReplyBean bean, int position);
}
