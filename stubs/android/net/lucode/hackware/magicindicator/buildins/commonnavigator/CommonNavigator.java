/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves in the
 * form this app calls: only the members the app calls, written from its callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles from a CommonNavigatorAdapter with the adapter's indicator behind them. In adjust
 * mode the titles share the width; otherwise they keep their own widths and the row scrolls so that
 * the selected title stands at the scroll pivot. The titles and the indicator follow the pages
 * selected and scrolled (see MagicIndicator).
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout mTitleContainer;
    private final List<View> mTitleViews = new ArrayList<>();
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private HorizontalScrollView mScrollView;
    private boolean mAttached;
    private boolean mAdjustMode;
    private boolean mFollowTouch = true;
    private boolean mSkimOver;
    private float mScrollPivotX = 0.5f;
    private int mSelectedIndex;
    /** The page selected before the current one, until the pager comes to rest on a page. */
    private int mLastIndex;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mAttached) {
                build();
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        if (mAttached) {
            build();
        }
    }

    /** With true the titles share the width evenly and the row does not scroll. */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    /** With true the indicator and the row move with the pager's scroll, else only on a selection. */
    public void setFollowTouch(boolean followTouch) {
        mFollowTouch = followTouch;
    }

    /** With true the titles between two pages far apart also change as the pager passes them. */
    public void setSkimOver(boolean skimOver) {
        mSkimOver = skimOver;
    }

    /** Where across the row the selected title is scrolled to, from 0 (left) to 1 (right). */
    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    /** The layout that holds the titles; it is in place once this navigator is set on its indicator. */
    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    public void onAttachToMagicIndicator() {
        mAttached = true;
        build();
    }

    private void build() {
        removeAllViews();
        if (mTitleContainer.getParent() != null) {
            ((ViewGroup) mTitleContainer.getParent()).removeView(mTitleContainer);
        }
        mTitleContainer.removeAllViews();
        mTitleViews.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }

        FrameLayout row = new FrameLayout(getContext());
        if (mAdjustMode) {
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mScrollView = null;
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams params = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView(title, params);
            mTitleViews.add(title);
        }

        // The indicator goes first, so that it is drawn behind the titles.
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            row.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mIndicator.setTitleViews(mTitleViews);
        }
        row.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (count > 0) {
            mSelectedIndex = Math.min(mSelectedIndex, count - 1);
            mLastIndex = mSelectedIndex;
            onPageSelected(mSelectedIndex);
        }
    }

    public void onPageSelected(int position) {
        int count = mTitleViews.size();
        if (position < 0 || position >= count) {
            return;
        }
        boolean leftToRight = position >= mSelectedIndex;
        mLastIndex = mSelectedIndex;
        mSelectedIndex = position;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleViews.get(i);
            if (i == position) {
                title.onSelected(i, count);
                title.onEnter(i, count, 1f, leftToRight);
            } else {
                title.onDeselected(i, count);
                title.onLeave(i, count, 1f, leftToRight);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(scrollXFor(position, 0f), 0);
        }
    }

    /** The title of position leaves and the next one enters as the offset goes from 0 to 1. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = mTitleViews.size();
        if (position < 0 || position >= count) {
            return;
        }
        if (positionOffset == 0f) {
            mLastIndex = mSelectedIndex;
        } else if (position + 1 < count) {
            if (isPassedOver(position)) {
                ((IPagerTitleView) mTitleViews.get(position)).onLeave(position, count, positionOffset, true);
            }
            if (isPassedOver(position + 1)) {
                ((IPagerTitleView) mTitleViews.get(position + 1)).onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (mFollowTouch) {
            if (mIndicator != null) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            if (mScrollView != null) {
                mScrollView.scrollTo(scrollXFor(position, positionOffset), 0);
            }
        }
    }

    /** False for a title strictly between the last and the selected page unless skim-over is on. */
    private boolean isPassedOver(int index) {
        int low = Math.min(mLastIndex, mSelectedIndex);
        int high = Math.max(mLastIndex, mSelectedIndex);
        return mSkimOver || index <= low || index >= high;
    }

    /** The scroll that puts the point between the titles of position and the next at the pivot. */
    private int scrollXFor(int position, float positionOffset) {
        View title = mTitleViews.get(position);
        float center = title.getLeft() + title.getWidth() / 2f;
        if (position + 1 < mTitleViews.size()) {
            View next = mTitleViews.get(position + 1);
            center += (next.getLeft() + next.getWidth() / 2f - center) * positionOffset;
        }
        return Math.max(0, (int) (center - mScrollView.getWidth() * mScrollPivotX));
    }
}
