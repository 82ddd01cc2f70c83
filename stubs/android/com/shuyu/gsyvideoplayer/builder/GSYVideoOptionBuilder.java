/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.builder;

import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

/** Collects what a player is to play and how, and hands it to the player in build(). */
public class GSYVideoOptionBuilder {

    private String url;
    private String videoTitle;
    private ImageView thumbImageView;
    private GSYSampleCallBack videoAllCallBack;
    private GSYVideoProgressListener progressListener;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    /** Shown in the player until the video starts and again when it has ended. */
    public GSYVideoOptionBuilder setThumbImageView(ImageView thumbImageView) {
        this.thumbImageView = thumbImageView;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public GSYVideoOptionBuilder setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Nothing is fetched here, so no request headers are sent. */
    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) {
        return this;
    }

    /** Tells players in a list apart; each player here plays on its own. */
    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        return this;
    }

    /** Nothing is fetched here, so nothing is cached. */
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    /** Touch gestures (seek, volume, brightness) are not rebuilt here. */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    /** Touch gestures are not rebuilt here, so there is no seek rate. */
    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        return this;
    }

    /** The screen is not turned here. */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    /** The screen is not turned here. */
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    /** Full screen opens without an animation here. */
    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    /** There is no lock button here. */
    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url, videoTitle, thumbImageView, videoAllCallBack, progressListener);
    }
}
