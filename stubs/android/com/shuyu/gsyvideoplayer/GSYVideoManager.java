/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {

    /**
     * Closes the full-screen player shown over the activity's content, if there is one; true when
     * it did, so that back leaves full screen before it leaves the screen.
     */
    public static boolean backFromWindowFull(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).backFromFull()) {
                return true;
            }
        }
        return false;
    }
}
