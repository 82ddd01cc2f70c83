/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves in the
 * form this app calls: only the members the app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled rounded box behind the selected title's text, sliding to the next title as the pager
 * scrolls.
 */
public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Both paddings are fixed here at 10 dp across and 6 dp up and down. The library's
     * WrapPagerIndicator starts from the same values but lets setHorizontalPadding and
     * setVerticalPadding change them.
     */
    private final int mHorizontalPadding;
    private final int mVerticalPadding;
    private List<View> mTitleViews = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public WrapPagerIndicator(Context context) {
        super(context);
        mHorizontalPadding = UIUtil.dip2px(context, 10);
        mVerticalPadding = UIUtil.dip2px(context, 6);
    }

    public void setFillColor(int fillColor) {
        mPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void setTitleViews(List<View> titleViews) {
        mTitleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mPositionOffset = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTitleViews.size();
        if (count == 0 || mPosition < 0 || mPosition >= count) {
            return;
        }
        RectF current = boxOf(mTitleViews.get(mPosition));
        RectF next = boxOf(mTitleViews.get(Math.min(mPosition + 1, count - 1)));
        mRect.set(current.left + (next.left - current.left) * mPositionOffset,
                current.top + (next.top - current.top) * mPositionOffset,
                current.right + (next.right - current.right) * mPositionOffset,
                current.bottom + (next.bottom - current.bottom) * mPositionOffset);
        // The radius here is always half the box's height, which draws a pill. The library uses
        // that only until setRoundRadius is called.
        float radius = mRect.height() / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    /** The title's text with the padding around it; the whole title if it does not tell its text. */
    private RectF boxOf(View title) {
        if (title instanceof IMeasurablePagerTitleView) {
            IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) title;
            return new RectF(measurable.getContentLeft() - mHorizontalPadding,
                    measurable.getContentTop() - mVerticalPadding,
                    measurable.getContentRight() + mHorizontalPadding,
                    measurable.getContentBottom() + mVerticalPadding);
        }
        return new RectF(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
    }
}
