/*
 * Holds one shared enter animation and one shared exit animation for dialogs: a bounce in from the
 * top and a slide out at the bottom.
 */
package com.ky.youke.utils;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;

/**
 * Description:弹窗的进出动画
 */
public class DialogUtils {
    public static BaseAnimatorSet mBasIn = new BounceTopEnter();
    public static BaseAnimatorSet mBasOut = new SlideBottomExit();
}
