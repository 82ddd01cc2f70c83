/*
 * Builds the MagicIndicator tab strip for the home page video types: one title per entry of
 * VideoTypes.data, plus a white line under the selected tab. setData must run before titles are
 * built, because getTitleView reads the name at its index. setViewPager must run before any tab is
 * tapped, because a tap switches the pager to the same index. The count is 0 while no data is set,
 * so no titles are requested then.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ky.youke.R;
import com.ky.youke.fragment.home_page.bean.VideoTypes;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class HomepageVideoTypesAdapter extends CommonNavigatorAdapter {
    private VideoTypes mVideoTypes;
    private ViewPager mViewPager;
    public void setData(VideoTypes videoTypes) {
        mVideoTypes = videoTypes;
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        if(mVideoTypes != null && mVideoTypes.data != null) {
            return mVideoTypes.data.size();
        }
        return 0;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        // The inflated layout's root must be a MySimplePagerTitleView or this cast fails; it is
        // then wrapped in a BadgePagerTitleView.
        MySimplePagerTitleView simplePagerTitleView = (MySimplePagerTitleView)LayoutInflater.from(context).inflate(R.layout.fg_homepage_indicator_tv,null);
        log("current textsize:" + simplePagerTitleView.getTextSize());
        simplePagerTitleView.setNormalColor(Color.GRAY);
        simplePagerTitleView.setSelectedColor(Color.WHITE);
        simplePagerTitleView.setText(mVideoTypes.data.get(index).name);
        // Tab index and pager page index are assumed to line up, as both come from the same
        // VideoTypes list.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);

        return badgePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(Color.WHITE);
        // Rounds the line's ends with a radius of one dp, converted to pixels for this device.
        indicator.setRoundRadius(UIUtil.dip2px(context, 1));
        return indicator;
    }

    private void log(String msg) {
        Log.d("VideoTypesAdapter", msg);
    }

}
