/*
 * Shows short or long toasts through one shared Toast object, so a new message replaces the text
 * on screen instead of queueing behind it.
 */
package com.ky.youke.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description:吐司类
 */
public class ToastUtil {

    /**
     * Built on first use from the application context, so it keeps no reference to the calling
     * activity.
     */
    private static Toast toast;

    /**
     * 显示短暂的吐司
     *
     * @param context
     * @param msg
     */
    public static void showToast_S(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * 显示长的吐司
     *
     * @param context
     * @param msg
     */
    public static void showToast_L(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
        } else {
            toast.setText(msg);
            toast.show();
        }
    }
}
