/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves in
 * the form this app calls (2.x moved its packages): only the members the app calls, written from its
 * callers.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view. Pulling the content down when it is at its top shows the header and, past
 * the header's height, refreshes; pulling it up when it is at its end shows the footer and, past
 * the footer's height, loads more. autoRefresh() and autoLoadMore() do the same without a gesture.
 * The listener is called at once; the header or footer stays out until finishRefresh() or
 * finishLoadMore().
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private View mContent;
    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private int mState = STATE_NONE;
    private float mDragRate = 0.5f;
    private int mHeaderHeight;
    private int mFooterHeight;
    private final int mTouchSlop;
    private float mDownY;
    /** 1 while the content is pulled down, -1 while it is pulled up, else 0. */
    private int mDragging;
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(60);
        mFooterHeight = dp(60);
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    /** A ClassicsHeader or ClassicsFooter written in the layout takes the place of the default one. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ClassicsHeader header = mHeader;
        ClassicsFooter footer = mFooter;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            }
        }
        setRefreshHeader(header);
        setRefreshFooter(footer);
    }

    /** The first child that is neither header nor footer is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && !(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter)) {
            mContent = child;
        }
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null && mHeader != header) {
            removeView(mHeader);
        }
        mHeader = header;
        if (header.getParent() != this) {
            addView(header);
        }
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        header.setTranslationY(mOffset - mHeaderHeight);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null && mFooter != footer) {
            removeView(mFooter);
        }
        mFooter = footer;
        if (footer.getParent() != this) {
            addView(footer);
        }
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight, Gravity.BOTTOM));
        footer.setText(mNoMoreData ? ClassicsFooter.TEXT_NOTHING : ClassicsFooter.TEXT_PULLING);
        footer.setTranslationY(mOffset + mFooterHeight);
    }

    /** The header's height in dp; pulling past it starts a refresh. */
    public void setHeaderHeight(float heightDp) {
        mHeaderHeight = dp(heightDp);
        setRefreshHeader(mHeader);
    }

    /** The footer's height in dp; pulling past it loads more. */
    public void setFooterHeight(float heightDp) {
        mFooterHeight = dp(heightDp);
        setRefreshFooter(mFooter);
    }

    /** How far the content moves for each pixel the finger moves. */
    public void setDragRate(float rate) {
        mDragRate = rate;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /** This layout takes no part in nested scrolling, so there is nothing to turn on or off. */
    public void setEnableNestedScroll(boolean enabled) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Starts a refresh as a pull would; false while refresh is off or a refresh or load runs. */
    public boolean autoRefresh() {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        mState = STATE_REFRESHING;
        mHeader.setText(ClassicsHeader.TEXT_REFRESHING);
        moveTo(mHeaderHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
        return true;
    }

    /**
     * Loads more as a pull at the end would; false while load-more is off, there is no more data,
     * or a refresh or load runs.
     */
    public boolean autoLoadMore() {
        if (mState != STATE_NONE || !mEnableLoadMore || mNoMoreData) {
            return false;
        }
        mState = STATE_LOADING;
        mFooter.setText(ClassicsFooter.TEXT_LOADING);
        moveTo(-mFooterHeight);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
            mHeader.setText(success ? ClassicsHeader.TEXT_FINISH : ClassicsHeader.TEXT_FAILED);
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            if (!mNoMoreData) {
                mFooter.setText(success ? ClassicsFooter.TEXT_FINISH : ClassicsFooter.TEXT_FAILED);
            }
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mFooter.setText(noMoreData ? ClassicsFooter.TEXT_NOTHING : ClassicsFooter.TEXT_PULLING);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDragging == 0 && mState == STATE_NONE && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mEnableRefresh && !canContentScroll(-1)) {
                        mDragging = 1;
                    } else if (dy < 0 && mEnableLoadMore && !canContentScroll(1)) {
                        mDragging = -1;
                    }
                    if (mDragging != 0) {
                        // The content loses the gesture that this layout now takes.
                        mDownY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                if (mDragging != 0) {
                    onDrag(mDragging > 0 ? Math.max(0, dy * mDragRate) : Math.min(0, dy * mDragRate));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) {
                    onRelease();
                    mDragging = 0;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the gesture when no child does, so that a pull on a short or empty content works. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private boolean canContentScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }

    private void onDrag(float offset) {
        moveTo(offset);
        if (offset > 0) {
            mHeader.setText(offset >= mHeaderHeight ? ClassicsHeader.TEXT_RELEASE : ClassicsHeader.TEXT_PULLING);
        } else if (!mNoMoreData) {
            mFooter.setText(-offset >= mFooterHeight ? ClassicsFooter.TEXT_RELEASE : ClassicsFooter.TEXT_PULLING);
        }
    }

    private void onRelease() {
        if (mDragging > 0 && mOffset >= mHeaderHeight) {
            autoRefresh();
        } else if (mDragging < 0 && -mOffset >= mFooterHeight && !mNoMoreData) {
            autoLoadMore();
        } else {
            moveTo(0);
        }
    }

    /** Moves the content by offset pixels (down when positive) with the header or footer behind it. */
    private void moveTo(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        mHeader.setTranslationY(offset - mHeaderHeight);
        mFooter.setTranslationY(offset + mFooterHeight);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
