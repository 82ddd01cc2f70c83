/*
 * Converts dp to pixels with the screen density; for example, 10 dp at density 2.75 gives 27.5 +
 * 0.5 = 28.0, which casts to 28.
 */
package com.ky.youke.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
