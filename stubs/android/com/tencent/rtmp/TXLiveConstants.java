/*
 * Plain stand-in for the Tencent video player SDK (com.tencent.rtmp), a renderer that is not
 * rebuilt here: only the members the app calls, written from its callers.
 */
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int RENDER_ROTATION_PORTRAIT = 0;
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    /** Playback has begun. */
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    /** Playback has reached the end of the video. */
    public static final int PLAY_EVT_PLAY_END = 2006;
}
