/*
 * Stand-in for FlycoDialog and FlycoAnimation (com.flyco), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.flyco.animation.SlideExit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/** The view slides down out of sight, fading out. */
public class SlideBottomExit extends BaseAnimatorSet {
    @Override
    protected AnimatorSet createAnimation(View view) {
        float to = 250 * view.getResources().getDisplayMetrics().density;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, to),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
        return animatorSet;
    }
}
