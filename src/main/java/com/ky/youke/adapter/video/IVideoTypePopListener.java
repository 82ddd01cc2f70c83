/*
 * Callback that hands back the VideoTypeBean picked in a popup.
 */
package com.ky.youke.adapter.video;

import com.ky.youke.fragment.shooting.videopublish.VideoTypeBean;

/**
 * Des：选择视频分类
 */
public interface IVideoTypePopListener {
    void onClick(VideoTypeBean bean);
}
