/*
 * Hosts two swipeable tabs, a followed-users video list (Fg_video) and a dynamic feed
 * (Fg_AllDynamic), under a MagicIndicator title bar bound to a ViewPager. initView wires the
 * search and post buttons, builds the navigator from the adapter field, then calls initList to
 * attach pages and select mPage. The post button is hidden on page 0 and shown on the other tab,
 * and is kept in step from swipes, title taps and the initial selection. setPage may be called
 * before the view exists; the stored value is applied when initList runs.
 */
package com.ky.youke.fragment.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ky.youke.R;
import com.ky.youke.activity.dynamic.PublicDynamicActivity;
import com.ky.youke.activity.homepage.SearchActivity;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.fragment.dynamic_page.Fg_AllDynamic;
import com.ky.youke.fragment.home_page.MySimplePagerTitleView;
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

public class Fg_Follow extends BaseFragment {

    private MagicIndicator indicator;
    private ViewPager viewPager;

    private ImageView mIvSearch;

    private TextView mTvPostDynamic;

    private List<String> list_title = new ArrayList<>();//tab名的列表
    private List<Fragment> list = new ArrayList<>();
    private Fg_video fg_video;
    private Fg_AllDynamic fg_allDynamic;

    private Activity mActivity;

    /**
     * Read by initList, so a value set through setPage before the view is created still picks the
     * starting tab.
     */
    private int mPage = 0;//0是关注视频，1是动态

    /**
     * Keeps the host activity for building intents and as the navigator's context.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_follow, container, false);

        initView(view);
        return view;
    }



    @Override
    public void initView(View view) {
        super.initView(view);

        indicator = view.findViewById(R.id.indicator_follow);

        viewPager = view.findViewById(R.id.vp_follow);
        mIvSearch = view.findViewById(R.id.iv_search);
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2SearchActivity();
            }
        });

        mTvPostDynamic = view.findViewById(R.id.tv_post);
        mTvPostDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2PostDyanmicActivity();
            }
        });


        // adapter is a field initializer, so it is already built when initView runs after
        // attachment.
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdapter(adapter);
        //是否充满布局  每个的布局
        commonNavigator.setAdjustMode(true);
        //跟随触摸
        commonNavigator.setFollowTouch(true);
        indicator.setNavigator(commonNavigator);

        //viewpager联动
        ViewPagerHelper.bind(indicator, viewPager);
        // ViewPagerHelper.bind only syncs the indicator; this listener keeps the post button
        // matched to swiped pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePostDyanmicView(position);
            }
        });

        // Must run after viewPager is found, since it sets the pager's adapter and current item.
        initList();


    }

    /**
     * Example: setPage(1) before onCreateView only stores 1; initList later selects the dynamic
     * tab and shows the post button.
     */
    public void setPage(int mPage) {
        this.mPage = mPage;
        if (viewPager != null) {
            viewPager.setCurrentItem(this.mPage);
        }
    }

    /**
     * 跳转到搜索页面
     */
    private void go2SearchActivity(){
        Intent intent = new Intent(mActivity, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到发布动态页面
     */
    private void go2PostDyanmicActivity() {
        Intent intent = new Intent(mActivity, PublicDynamicActivity.class);
        startActivity(intent);
    }

    private void initList() {
        // The size checks keep titles and fragment instances from being added twice when the view
        // is recreated while the lists survive.
        if(list_title.size() == 0) {
            list_title.add("关注");
            list_title.add("动态");
        }


        if (list.size() == 0) {
            if (fg_video == null) {
                fg_video = new Fg_video();
            }
            if (fg_allDynamic == null) {
                fg_allDynamic = new Fg_AllDynamic();
            }
            list.add(fg_video);
            list.add(fg_allDynamic);
        }

        // The pager adapter is attached to each newly created pager view.
        viewPager.setAdapter(new myFragmentAdapter(getChildFragmentManager()));
        // The button is updated directly so its state matches mPage without depending on a
        // page-change callback.
        viewPager.setCurrentItem(mPage);
        updatePostDyanmicView(mPage);
        //预加载
        viewPager.setOffscreenPageLimit(list.size());

        // Makes the navigator rebuild its titles from the now-filled list_title.
        adapter.notifyDataSetChanged();
    }

    //fragment适配器
    public class myFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Pages come from list, so getItem hands back the same two instances every time.
         */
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
         * Not calling super means pages that leave the screen are not detached from the child
         * manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁页面
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Supplies one title view per list_title entry plus a single underline indicator.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // The inflated layout's root must be a MySimplePagerTitleView or this cast throws.
            MySimplePagerTitleView titleView = (MySimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.fg_homepage_indicator_tv, null);
            // getActivity must be non-null here, so titles are only built while attached.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.sp_20));
            // Normal and selected colors are both white, so only the underline marks the selected
            // tab.
            titleView.setNormalColor(0xFFFFFFFF);
            titleView.setSelectedColor(0xFFFFFFFF);
            titleView.setText(list_title.get(index));
            // A tap changes the page and updates the button itself rather than waiting for the
            // pager listener.
            titleView.setOnClickListener(v -> {
                viewPager.setCurrentItem(index);
                updatePostDyanmicView(index);
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            // Line height is 2dp converted to pixels for the current display.
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };

    /**
     * 更新发布动态view状态
     * @param position viewpager当前显示位置
     */
    private void updatePostDyanmicView(int position) {
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
        // between tabs.
        if(position == 0) {
            mTvPostDynamic.setVisibility(View.INVISIBLE);
        } else {
            mTvPostDynamic.setVisibility(View.VISIBLE);
        }

    }

}
