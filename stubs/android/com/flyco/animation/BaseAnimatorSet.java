/*
 * Stand-in for FlycoDialog and FlycoAnimation (com.flyco), which no registry serves in the form this
 * app calls: only the members the app calls, written from its callers.
 */
package com.flyco.animation;

import android.animation.AnimatorSet;
import android.view.View;

/** An animation played on a view, such as a dialog's content as it shows. */
public abstract class BaseAnimatorSet {
    protected long duration = 500;

    /** The animators of this animation on the given view. */
    protected abstract AnimatorSet createAnimation(View view);

    public void playOn(View view) {
        AnimatorSet animatorSet = createAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
