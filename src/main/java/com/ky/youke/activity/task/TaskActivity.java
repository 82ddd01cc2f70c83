/*
 * Hosts a tabbed screen in which a tab strip and a swipeable pager are kept in step. onCreate
 * reads the starting tab, then initView finds the views, wires the navigator to the adapter and
 * binds the indicator to the pager. initTitle fills the title and fragment lists and attaches the
 * pager adapter, so it must run after the views are found. The navigator adapter and the fragment
 * adapter both read the same two lists.
 */
package com.ky.youke.activity.task;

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
import com.ky.youke.fragment.task.Fg_InviteList;
import com.ky.youke.fragment.task.Fg_MyTask;
import com.ky.youke.fragment.task.Fg_TaskCenter;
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
 * Three tabs: the task hall, the user's own tasks and invitees. Titles and fragments are kept in
 * parallel lists, so position i of one matches position i of the other.
 */
public class TaskActivity extends BaseActivity{

    private Context context = this;

    private TitleBar titleBar;

    private MagicIndicator indicator;
    private ViewPager viewPager;


    /**
     * Filled only by initTitle; the pager adapter hands out these exact instances, so list order
     * is tab order.
     */
    private List<Fragment> list = new ArrayList<>();
    private List<String> list_title = new ArrayList<>();
    private int index = 0; //初始显示的页面下标

    private Fg_TaskCenter fg_taskCenter;
    private Fg_MyTask fg_myTask;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_task);

        // A missing extra gives 0, the first tab; it must be read before initView because
        // initTitle passes it to setCurrentItem.
        index = getIntent().getIntExtra("index", 0);

        initView();
    }

    private void initTitle(){
        // Both size checks make initTitle safe to call again without appending duplicate titles or
        // fragments.
        if(list_title.size() == 0){
            list_title.add("任务大厅");
            list_title.add("我的任务");
            list_title.add("我的邀请");

        }

        if(list.size() == 0){
            if(fg_taskCenter == null){
                fg_taskCenter = new Fg_TaskCenter();
            }
            if(fg_myTask == null){
                fg_myTask = new Fg_MyTask();
            }
            list.add(fg_taskCenter);
            list.add(fg_myTask);
            list.add(new Fg_InviteList());
            // The pager adapter is attached only after list holds its three fragments, so its
            // first count is already 3.
            viewPager.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(index);
            // The limit equals the page count, so all fragments stay alive while the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(list.size());
        }

        // The navigator got this adapter in initView while list_title was still empty, so it built
        // no tabs; this notification makes it rebuild with the three titles.
        adapter.notifyDataSetChanged();

    }

    /**
     * Created as a field initializer, so it exists before initView gives it to the navigator;
     * getCount reports 0 until initTitle fills the titles.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
            simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#202020"));
            simplePagerTitleView.setTextSize(16);
            simplePagerTitleView.setText(list_title.get(index));
            // Each tab's click moves the pager to that tab's position; this index is the
            // parameter, which shadows the field.
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };


    @Override
    public void initView() {
        super.initView();

        titleBar = findViewById(R.id.tb_task);

        indicator = findViewById(R.id.indicator_task);
        viewPager = findViewById(R.id.vp_task);

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(adapter);
        // Adjust mode spreads the tabs over the full indicator width, and follow touch moves the
        // line while a page is dragged.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);
        indicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the highlighted
        // title and line follow the page.
        ViewPagerHelper.bind(indicator, viewPager);

        // Runs after both views are found, because it sets the pager adapter and notifies the
        // navigator adapter.
        initTitle();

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


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Serves the prebuilt fragments from list, so getItem never creates new instances.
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
         * Left empty, so the adapter never removes a fragment when its page leaves the offscreen
         * range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }


    }
}
