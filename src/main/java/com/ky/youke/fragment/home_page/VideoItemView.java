/*
 * One ViewPager page for a single video type. It inflates the page layout and hands it to a
 * VideoTypeItemManager, which holds that page's state. Media start and stop notices, and data
 * refreshes, are passed to the manager together with this page's position. Of the three
 * constructors, only the five-argument one does the work; the other two chain to it with a null
 * attribute set and a default style of 0.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ky.youke.R;
import com.ky.youke.fragment.home_page.bean.VideoTypes;

public class VideoItemView extends RelativeLayout implements IDataLoaderManager.ISWDataCallBack {
    private VideoTypeItemManager mManager;
    private final int mPosition;
    private VideoTypes.TypeVideo mCurrentVideoType;

    public VideoItemView(Context context,VideoTypes.TypeVideo currentVideoType,final int position) {
        this(context,null,currentVideoType,position);
    }
    public VideoItemView(Context context, AttributeSet attrs,VideoTypes.TypeVideo currentVideoType,final int position) {
        this(context,attrs,0,currentVideoType,position);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr, VideoTypes.TypeVideo currentVideoType, final int position) {
        super(context, attrs, defStyleAttr);
        // Position and type must be set before initView, because the item manager is built from
        // them there.
        this.mPosition = position;
        this.mCurrentVideoType = currentVideoType;
        initView(context);
    }

    public void notifyMediaStop() {
        log("received mediaStop:" + mPosition);
        mManager.notifyMediaStop(mPosition);
    }

    public void notifyMediaStart() {
        log("received mediaStop:" + mPosition);
        mManager.notifyMediaStart(mPosition);
    }

    private void initView(Context ctx) {
        log("initView ");
        // Inflated with no parent, so the root's layout attributes from the XML are not applied
        // when it is added to this view.
        RelativeLayout ret = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.fg_homepage_pageritem, null);
        mManager = new VideoTypeItemManager(ret,mCurrentVideoType,ctx,mPosition);
        addView(ret);
    }

    public void refreshData(final int mediaPosition, final boolean loadICONIfNeed) {
        mManager.refreshData(mediaPosition, loadICONIfNeed);
    }

    @Override
    protected void onAttachedToWindow() {
        log("onAttachedToWindow mPosition:" + mPosition);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        log("onDetachedFromWindow position:" + mPosition);
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
    }

    private void log(String msg) {
        Log.d(VideoItemView.class.getName(),msg);
    }

    /**
     * Both data callbacks are empty, so nothing happens on a load result delivered to this view.
     */
    @Override
    public void onLoadFailed(final int type, final String url) {

    }

    @Override
    public void onLoadSuccess(final int type, final String jsonString) {
    }
}
