/*
 * Plain stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that is
 * not rebuilt here: only the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

public class CommonUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
