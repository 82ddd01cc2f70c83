/*
 * Plain stand-in for the Tencent video player SDK (com.tencent.rtmp), a renderer that is not
 * rebuilt here: only the members the app calls, written from its callers.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a video by address: startPlay reports PLAY_EVT_PLAY_BEGIN, and PLAY_EVT_PLAY_END a few
 * seconds later, both on the main looper. Pausing or stopping keeps the end from coming. No frames
 * are decoded or drawn.
 */
public class TXVodPlayer {

    /** How long a video lasts here. */
    private static final long DURATION_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable begin = () -> report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
    private final Runnable end = () -> report(TXLiveConstants.PLAY_EVT_PLAY_END);
    private ITXVodPlayListener listener;

    public TXVodPlayer(Context context) {
    }

    /** Frames are not drawn here, so they are not turned either. */
    public void setRenderRotation(int rotation) {
    }

    /** Frames are not drawn here, so they are not scaled either. */
    public void setRenderMode(int mode) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    /** Playback begins at startPlay here. */
    public void setAutoPlay(boolean autoPlay) {
    }

    /** Each video plays through once here. */
    public void setLoop(boolean loop) {
    }

    /** The view stays black: no frames are drawn here. */
    public void setPlayerView(TXCloudVideoView view) {
    }

    /** Returns 0 when playback starts, -1 when there is no address to play. */
    public int startPlay(String url) {
        stopPlay(false);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        handler.post(begin);
        handler.postDelayed(end, DURATION_MS);
        return 0;
    }

    public void pause() {
        handler.removeCallbacks(end);
    }

    public void stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(begin);
        handler.removeCallbacks(end);
    }

    private void report(int event) {
        if (listener != null) {
            listener.onPlayEvent(this, event, new Bundle());
        }
    }
}
