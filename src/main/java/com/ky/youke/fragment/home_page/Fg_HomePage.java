/*
 * Shows a home screen made of a ViewPager of video category pages under a scrolling MagicIndicator
 * tab strip, a reminder tip bar and a search button. onCreateView inflates the layout and initView
 * wires the views and builds the pager with no data yet. It then calls getIndicator, which fetches
 * the category list over HTTP and passes the JSON to handler. handler parses that JSON into
 * mDatas, rebuilds the tab strip and hands the data to the adapter. Playback is driven by looping
 * over the pager's children: the selected page starts and the others stop on page change and on
 * resume, while hiding or detaching stops every child; EventBus events refresh page data or the
 * reminder text.
 */
package com.ky.youke.fragment.home_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ky.youke.R;
import com.ky.youke.activity.homepage.SearchActivity;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.IndicatorBean;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.event.TipChangeEvent;
import com.ky.youke.fragment.home_page.bean.VideoTypes;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;

public class Fg_HomePage extends BaseFragment{
    private ViewPager mViewPager;
    private List<IndicatorBean> list_indicator = new ArrayList<IndicatorBean>();
    private ImageView mIvSearch;
    private HomePagePagerAdapter mExamplePagerAdapter = null;
    private CommonNavigator mCommonNavigator;
    private MagicIndicator magic_homePageIndicator;
    /**
     * Sent as the "state" query parameter by getVideoList; "0" is its starting value and no shown
     * code changes it.
     */
    private String cid="0";
    private String uid = "";
    /**
     * currentPage and pageCount together decide whether a load-more gesture fetches another page
     * (see initRefresh).
     */
    private int currentPage = 1;
    private TextView mTvRemind;
    private TextView mTvRemindClose;
    private LinearLayout mLlTip;
    private int pageCount = 1;
    private int mCurrentViewType = 0;
    /**
     * Set in onAttach, which runs before onCreateView, so initView, handler and the navigator
     * adapter can rely on it.
     */
    private Context context;
    /**
     * Stays null until the first category response parses; until then the tab strip reports zero
     * titles.
     */
    private VideoTypes mDatas;
    /**
     * Root view kept so handler can find magic_indicator4 again when it rebuilds the strip outside
     * onCreateView.
     */
    private View mContiner;
    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the fragment.
     * Network callbacks only post Messages here, and all view and adapter work happens in
     * handleMessage.
     */
    @SuppressLint("HandlerLeak")
      private Handler handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              switch (msg.what){
                  case 0:
                      showToast(context,"获取失败");
                      break;
                  case 1:
                      String json = (String)msg.obj;
                      log(json);
                      try {
                          // On JsonSyntaxException the catch below leaves the previous mDatas, tab
                          // strip and pages untouched.
                          VideoTypes videoTypes = new Gson().fromJson(json, VideoTypes.class);

                          log("notify data setChanged");
                          mDatas = videoTypes;
                          // A new CommonNavigator is built so the strip rereads its count and
                          // titles from the freshly assigned mDatas. Because this runs before the
                          // adapter update, tabs and pages describe the same list.
                          initMagicIndicator4(mContiner);
                          mExamplePagerAdapter.setData(mDatas);
                          mExamplePagerAdapter.notifyDataSetChanged();
                      } catch (JsonSyntaxException e) {
                          e.printStackTrace();
                      }
                      break;
              }
          }
      };
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment must not start playback, so nothing is touched while it is hidden.
        if(!isHidden()){
            //暂停非当前页面，播放当前页面
            int childCount = mViewPager.getChildCount();
            int currentPosition = mViewPager.getCurrentItem();
            log("viewPager currentPosition:"+currentPosition);
            // With an offscreen limit of 5, up to eleven pages can be children. Each one is either
            // stopped or started, so only the current page keeps playing.
            for (int i = 0; i < childCount; i++) {
                if (mExamplePagerAdapter.getItemPosition(mViewPager.getChildAt(i)) != currentPosition) {
                    log("onPageSelected: " + currentPosition);
                    // The cast requires every pager child to be a VideoItemView, or it throws
                    // ClassCastException. The child's page position comes from the adapter.
                    VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(i);
                    if(childAt != null){
                        childAt.notifyMediaStop();
                    }
                } else { // 选中状态，开始播放视频
                    VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(i);
                    if (childAt != null) {
                        childAt.notifyMediaStart();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        log("onHiddenChanged" + hidden);
        super.onHiddenChanged(hidden);
        // Becoming visible again does nothing here; playback restarts only through onResume or the
        // next page selection.
        if(hidden){
            int childCount = mViewPager.getChildCount();
            int currentPosition = mViewPager.getCurrentItem();
            log("viewPager currentPosition:"+currentPosition);
            for (int i = 0; i < childCount; i++) {
                log("onPageSelected: " + currentPosition);
                VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(i);
                if(childAt != null){
                    childAt.notifyMediaStop();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        log("onDetach");
        super.onDetach();
        // Stops every child, current page included, so no video keeps playing after the fragment
        // leaves its activity.
        int childCount = mViewPager.getChildCount();
        int currentPosition = mViewPager.getCurrentItem();
        log("viewPager currentPosition:"+currentPosition);
        for (int i = 0; i < childCount; i++) {
            log("onPageSelected: " + currentPosition);
            VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(i);
            if(childAt != null){
                childAt.notifyMediaStop();
            }
        }
    }

    @Subscribe
    public void focusChanged(FocusChangedEvent event){
        Log.d("receiveEvent:", "FocusChangedEvent---");
        int childCount = mViewPager.getChildCount();
        int currentPosition = mViewPager.getCurrentItem();
        for (int i = 0; i < childCount; i++) {
            VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(i);
            if (childAt != null) {
                childAt.refreshData(event.getPublicUid(), event.getIsNeedRefresh());
            }
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored as the Context used by SpUtils, the adapter, toasts and the
        // navigator.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fg_homepage, container, false);
        mContiner = inflate;
        initView(inflate);
        return inflate;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mLlTip = (LinearLayout) view.findViewById(R.id.ll_tip);
        mTvRemind = (TextView) view.findViewById(R.id.tv_remind);
        // Reads the "reminder" preference with an empty-string default; tipChangeEvent rereads the
        // same key when it changes.
        String remind = (String)SpUtils.get(context, "reminder","");
        mTvRemind.setText(remind);
        // Selecting the TextView lets a marquee ellipsize scroll, if the layout sets one.
        mTvRemind.setSelected(true);
        mTvRemindClose = (TextView) view.findViewById(R.id.tv_remind_close);

        mTvRemindClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE rather than GONE keeps the tip bar's space, so the layout below does
                // not shift.
                mLlTip.setVisibility(View.INVISIBLE);
            }
        });
        mIvSearch = (ImageView) view.findViewById(R.id.iv_search);
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2SearchActivity();
            }
        });
        // mDatas is still null here; the adapter gets real data later through setData in handler.
        mExamplePagerAdapter = new HomePagePagerAdapter(mDatas, context);
        magic_homePageIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator4);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // 避免重新滑走然后又滑回来要重新创建布局
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mExamplePagerAdapter);

        // Each selection walks every attached page, stopping the others and starting the one at
        // the new position.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                int childCount = mViewPager.getChildCount();
                for (int currentPosition = 0; currentPosition < childCount; currentPosition++) {
                    // Pages are added in the order the pager makes them, so a child's page
                    // position comes from the adapter, not from its index.
                    if (mExamplePagerAdapter.getItemPosition(mViewPager.getChildAt(currentPosition)) != i) {
                        log("onPageSelected: " + i);
                        VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(currentPosition);
                        if(childAt != null){
                            childAt.notifyMediaStop();
                        }
                    } else { // 选中状态，开始播放视频
                        log("onPageselected current page is :"+i);
                        VideoItemView childAt = (VideoItemView) mViewPager.getChildAt(currentPosition);
                        if (childAt != null) {
                            childAt.notifyMediaStart();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The empty strip is built and bound to the pager first. The category request then fills
        // both through handler.
        initMagicIndicator4(view);
        getIndicator();
    }

    @Subscribe
    public void tipChangeEvent(TipChangeEvent event){
        String remind = (String)SpUtils.get(context, "reminder","");
        if(mTvRemind != null){
            mTvRemind.setText(remind);
        }
    }

    private void go2SearchActivity() {
        Intent intent = new Intent(context, SearchActivity.class);
        startActivity(intent);
    }

    private void initMagicIndicator4(View view) {

        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator4);
        // Each call replaces the navigator, so the title views built by the previous one are
        // discarded.
        mCommonNavigator = new CommonNavigator(context);
        mCommonNavigator.setSkimOver(true);
        // With adjust mode off, titles keep their natural widths and the strip scrolls
        // horizontally instead of sharing the width equally.
        mCommonNavigator.setAdjustMode(false);
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {

                    // Returning 0 while data is missing means getTitleView is never asked for an
                    // index, so it can index mDatas.data without a null check.
                    if(mDatas != null && mDatas.data !=null){
                        log("getcurrent count:"+mDatas.data.size());
                        return mDatas.data.size();
                    }
                    return 0;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    log("getCUrrentTitleView:"+index);
                    BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated with no parent, so the layout's root must be a
                    // MySimplePagerTitleView or the cast throws.
                    MySimplePagerTitleView simplePagerTitleView = (MySimplePagerTitleView)inflater.inflate(R.layout.fg_homepage_indicator_tv, null);
                    log("current textsize:"+simplePagerTitleView.getTextSize());
                    simplePagerTitleView.setNormalColor(Color.WHITE);
                    simplePagerTitleView.setSelectedColor(Color.WHITE);
                    simplePagerTitleView.setText(mDatas.data.get(index).name);
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            log("onViewCLick:"+index);
                            // Selecting the page fires onPageSelected, which starts that page's
                            // video and stops the rest.
                            mViewPager.setCurrentItem(index);
                        }
                    });
                    badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                    return badgePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    log("getIndicator: LinePagerIndicator");
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setColors(Color.WHITE);
                    indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                    return indicator;
                }
            });

        magicIndicator.setNavigator(mCommonNavigator);

        LinearLayout titleContainer = mCommonNavigator.getTitleContainer(); // must after setNavigator
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Only the width of this divider matters, 24dp. With SHOW_DIVIDER_MIDDLE it goes between
        // titles only, so three titles get two gaps totalling 48dp and no gap at either end.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                log("getIntrinsicwith:"+UIUtil.dip2px(context, 24));
                return UIUtil.dip2px(context, 24);
            }
        });

        // Forwards pager scroll and selection to the indicator, so the line and titles follow
        // swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    @Override
    public void initRefresh(SmartRefreshLayout srfView, Context context) {
        super.initRefresh(srfView, context);
        // Pull-to-refresh always restarts from page 1 via doRefresh.
        srfView.setOnRefreshListener(refreshLayout -> this.doRefresh());
        srfView.setOnLoadMoreListener(refreshLayout -> {
            // Another page is fetched only while currentPage is below pageCount. With both at
            // their starting value of 1, 1 < 1 is false, so the gesture ends and the layout is
            // marked as having no more data.
            if (currentPage < pageCount){
                this.doLoadMore();
            } else {
                refreshLayout.finishLoadMore();//传入false表示加载失败
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Resetting before the request makes the refresh ask for the first page regardless of how
        // far load-more went.
        currentPage = 1;
        getVideoList(currentPage, cid, uid);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The counter moves before the request is made and is not rolled back if the request
        // fails.
        currentPage ++;
        getVideoList(currentPage, cid, uid);
    }
    private void getIndicator(){
        // The request is started from a new thread so the caller, normally the UI thread, does not
        // wait on OkHttpUtils.
        new Thread(){
            @Override
            public void run() {
                super.run();
                OkHttpUtils.doGet(StringUtil.hompageVideoIndicator, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 is handled by showing a failure toast.
                        final int what = 0;
                        handler.sendEmptyMessage(what);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read into one String here, off the view code, and
                        // handed over as msg.obj.
                        final String json = response.body().string();
                        final int what = 1;
                        Message msg = handler.obtainMessage();
                        msg.what = what;
                        msg.obj = json;
                        // A delay of 0 queues the message like sendMessage does, so it is handled
                        // on handler's thread in order.
                        handler.sendMessageDelayed(msg, 0);

                    }
                });
            }
        }.start();
    }
    /**
     * The parameters are passed into the thread as finals, so the request uses the values captured
     * at call time even if the fields change afterwards.
     */
    private void getVideoList(final int currentPage, final String cid, final String uid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Query parameters: page number, cid sent under the name "state", and uid. Each is
                // converted to a String by concatenation.
                List<RequestParams> urlList = new ArrayList<>();
                urlList.add(new RequestParams("page", ""+currentPage));
                urlList.add(new RequestParams("state",""+cid));
                urlList.add(new RequestParams("uid", ""+uid));
                OkHttpUtils.doGet(StringUtil.hompageVideoList, urlList, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        final int what = 2;
                        handler.sendEmptyMessage(what);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String json = response.body().string();
                        final int what = 3;
                        Message msg = handler.obtainMessage();
                        msg.what = what;
                        msg.obj = json;
                        handler.sendMessageDelayed(msg, 0);
                    }
                });
            }
        }.start();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void log(String msg){
        // Logs at debug level under a tag built from this class's name, so every message of the
        // fragment shares one tag.
        Log.d(Fg_HomePage.class.getName()+"janedoe",msg);
    }
}
