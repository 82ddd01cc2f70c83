/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves in the
 * form this app calls: only the members the app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins;

/** Colour between two colours, channel by channel. */
public final class ArgbEvaluatorHolder {
    private ArgbEvaluatorHolder() {
    }

    /** startValue at fraction 0, endValue at 1, and in between each ARGB channel in proportion. */
    public static int eval(float fraction, int startValue, int endValue) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int start = (startValue >>> shift) & 0xff;
            int end = (endValue >>> shift) & 0xff;
            result |= (start + Math.round(fraction * (end - start))) << shift;
        }
        return result;
    }
}
