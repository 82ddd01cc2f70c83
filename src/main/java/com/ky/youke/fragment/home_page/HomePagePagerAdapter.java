/*
 * Feeds a ViewPager one page per entry of VideoTypes.data, each page a new VideoItemView for that
 * video type. The page count follows the list size, and is 0 while no data is set. Each page view
 * is tagged with its TypeVideo. When the ViewPager asks for positions after setData, this tag lets
 * the adapter move the page or drop it.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ky.youke.fragment.home_page.bean.VideoTypes;

public class HomePagePagerAdapter extends PagerAdapter {
    private VideoTypes mData;
    private Context mCtx;
    private VideoTypeItemManager mManager;
    private ViewPager mViewPager;

    public HomePagePagerAdapter(VideoTypes videoTypes, Context ctx) {
        this.mData = videoTypes;
        this.mCtx = ctx;
    }

    public void setData(VideoTypes videoTypes) {
        this.mData = videoTypes;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (mData != null && mData.data != null) {
            ret = mData.data.size();
        }
        Log.d(HomePagePagerAdapter.class.getSimpleName(), "getCount: " + ret);
        return ret;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        log("instantiateItem" + position);
        // The item's position is passed into the view, which passes it on to its item manager.
        VideoItemView view = new VideoItemView(container.getContext(),mData.data.get(position),position);
        container.addView(view);
        view.setTag(mData.data.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        log("destroyItem:" + position);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(final Object object) {
        // Looks up the page's tagged type in the current list by indexOf. Example: if the type
        // moves from index 2 to 0 it returns 0. If the type is gone, POSITION_NONE makes the
        // ViewPager destroy that page.
        VideoTypes.TypeVideo tag = (VideoTypes.TypeVideo)((VideoItemView)object).getTag();
        int index = (mData != null && mData.data != null) ? mData.data.indexOf(tag) : -1;
        if(index >= 0) {
            return index;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.data.get(position).name;
    }

    private void log(String msg) {
        Log.d(HomepageVideoTypesAdapter.class.getName(),msg);
    }
}
