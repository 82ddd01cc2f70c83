/*
 * Two doReplay overloads, one for a comment and one for a reply, each with the row's position.
 */
package com.ky.youke.listener;

import com.ky.youke.bean.home_page.VideoCommentDetailBean;
import com.ky.youke.bean.home_page.VideoReplyDetailBean;

/**
 * Des：回复视频评论
 */
public interface CommentListener {
    void doReplay(VideoCommentDetailBean bean, int position);

    void doReplay(VideoReplyDetailBean bean, int position);
}
