/*
 * A text view used as one tab title of a MagicIndicator navigator. It only switches between two
 * colors as its tab is selected or deselected, and ignores the scroll progress passed to onEnter
 * and onLeave, so the title never blends colors during a swipe.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Indicator title inflated from fg_homepage_indicator_tv: the selected title takes
 * mSelectedColor, the others mNormalColor.
 */
public class MySimplePagerTitleView extends AppCompatTextView implements IPagerTitleView {
    /**
     * Both colors default to 0, which is fully transparent, so call both setters before the title
     * is first selected or deselected.
     */
    protected int mSelectedColor;
    protected int mNormalColor;

    public MySimplePagerTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MySimplePagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    /**
     * This is left empty, so the color changes only when selection changes and not while the pager
     * is dragged.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
