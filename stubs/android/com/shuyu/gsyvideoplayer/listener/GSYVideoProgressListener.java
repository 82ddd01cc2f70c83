/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.listener;

/** Told where playback is: percentages, and positions in milliseconds. */
public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
