/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Told when a video is ready and when it has played to its end. The arguments after the address
 * are the title and the player.
 */
public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }
}
