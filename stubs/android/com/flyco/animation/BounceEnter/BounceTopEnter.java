/*
 * Stand-in for FlycoDialog and FlycoAnimation (com.flyco), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.flyco.animation.BounceEnter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/** The view drops in from above, overshoots a little and settles, fading in. */
public class BounceTopEnter extends BaseAnimatorSet {
    @Override
    protected AnimatorSet createAnimation(View view) {
        float from = -250 * view.getResources().getDisplayMetrics().density;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", from, 30, -10, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1));
        return animatorSet;
    }
}
