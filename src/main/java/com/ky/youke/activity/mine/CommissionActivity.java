/*
 * Commission screen: a MagicIndicator tab strip bound to a ViewPager of Fg_Commission pages for
 * the uid passed in the Intent. Tab titles and fragments are kept in two parallel lists where the
 * same index means the same tab. initView finds the views and then calls initTitleFragment, which
 * fills both lists before the navigator adapter and the pager adapter read them. It then binds the
 * indicator to the pager so they scroll together. At present only the single "一级" tab, with level
 * 1, is added.
 */
package com.ky.youke.activity.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.fragment.mine.Fg_Commission;
import com.ky.youke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 提成
 */
public class CommissionActivity extends BaseActivity {
    private Context context = this;
    private TitleBar titleBar;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    /**
     * The -1 here is replaced in onCreate, which uses 0 when the Intent has no "uid" extra.
     */
    private int uid = -1;

    /**
     * Parallel to list: list_title.get(i) labels the page list.get(i), so both must be added to
     * together.
     */
    private List<String> list_title = new ArrayList<>();
    private List<Fragment> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_commission);
        uid = getIntent().getIntExtra("uid",0);
        initView();

    }

    /**
     * Reads list_title only when the navigator asks for it, so the titles must be filled before
     * setAdapter is called on the navigator.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"));
            colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#202020"));
            colorTransitionPagerTitleView.setTextSize(16);

            colorTransitionPagerTitleView.setText(list_title.get(index));

            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            // Makes the underline use an exact width rather than one matched to the title text.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };

    /**
     * Clears both lists first so that calling this again rebuilds the tabs without duplicating
     * them.
     */
    private void initTitleFragment() {
        list.clear();
        list_title.clear();

        list_title.add("一级");
        list.add(new Fg_Commission(uid, 1));

        final CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(adapter);
        // Adjust mode spreads the titles to fill the strip's width; follow-touch moves the
        // indicator while the user drags.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);


        indicator.setNavigator(commonNavigator);

        viewPager.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));

        viewPager.setCurrentItem(0);
        // The offscreen limit equals the page count, so every page is kept in memory (one page at
        // present).
        viewPager.setOffscreenPageLimit(list.size());

        // Links the pager's scroll and page-change callbacks to the indicator.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_Commission);
        indicator = (MagicIndicator) findViewById(R.id.indicator_Commission);
        viewPager = (ViewPager) findViewById(R.id.vp_Commission);
        initTitleFragment();

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }


    /**
     * Returns the Fragment instances stored in list rather than creating new ones.
     */
    public class myFragmentAdapter extends FragmentPagerAdapter {

        public myFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The empty body does not call super, so pages are never detached when they leave the
         * offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
