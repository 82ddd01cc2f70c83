/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves in the
 * form this app calls: only the members the app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/** Unit conversion for the indicators. */
public final class UIUtil {
    private UIUtil() {
    }

    /** The number of pixels in dpValue density-independent pixels, rounded. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
