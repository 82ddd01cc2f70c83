/*
 * Pager title view whose text colour blends between the parent class's normal and selected colours
 * as the indicator scrolls, while its text size jumps between two fixed values. The selection
 * callbacks leave the view unchanged, so all visible change comes from onLeave and onEnter.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;

public class ColorAndSizeTransitionPagerTitleView extends MySimplePagerTitleView {
    public ColorAndSizeTransitionPagerTitleView(Context context) {
        super(context, null);
    }

    public ColorAndSizeTransitionPagerTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorAndSizeTransitionPagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // nothing
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // nothing
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // As leavePercent goes from 0 to 1 the colour moves from selected to normal, so 0.5 gives
        // their midpoint. The size drops to 15 at once instead of scaling.
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor));
        setTextSize(15);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor));
        setTextSize(17);
    }
}
