/*
 * Logs errors under one tag; concatenating with an empty string turns a null message into the text
 * null.
 */
package com.ky.youke.utils;

import android.util.Log;

/**
 * Description:日志类
 */
public class LogUtil {
    private static final String TAG = "youke";

    public static void logE(String msg) {
        Log.e(TAG, "" + msg);
    }
}
