/*
 * Shows a search screen with three swipeable pages (user, video, dynamic), each driven by an item
 * object that implements ISearchItemListener, and sends the search text to the item of the page on
 * screen. onCreate colours the status bar, then init builds the pages and wires the back, clear
 * and text-change handlers, then initMagicIndicator builds the tab strip and binds it to the
 * pager. init must run first, because initMagicIndicator uses mMagicIndicator and mVpContent,
 * which init looks up. mSearchItemListener is the shared state: both a tab tap and a text edit
 * reset it from the page index before calling reloadData on it.
 */
package com.ky.youke.activity.homepage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ky.youke.R;
import com.ky.youke.activity.homepage.SearchItem.DynamicItem;
import com.ky.youke.activity.homepage.SearchItem.ISearchItemListener;
import com.ky.youke.activity.homepage.SearchItem.UserItem;
import com.ky.youke.activity.homepage.SearchItem.VideoItem;
import com.ky.youke.adapter.homepage.SearchAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.fragment.home_page.MySimplePagerTitleView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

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

public class SearchActivity extends BaseActivity {

    public static final int SEARCH_TYPE_USER = 0;
    public static final int SEARCH_TYPE_VIDEO = 1;
    public static final int SEARCH_TYPE_DYNAMIC = 2;
    private MagicIndicator mMagicIndicator;
    private CommonNavigator mCommonNavigator;
    /**
     * Tab titles, in the same order as the pages in mViewList, so title index i labels page i.
     */
    private ArrayList<String> mListVideoTypes = new ArrayList<>();
    private ImageView mIvClean;
    private ImageView mIvBack;
    private EditText mEtSearch;
    private int mCurrentType = 0;
    private ViewPager mVpContent;
    private SearchAdapter mAdapter;
    /**
     * Page views handed to SearchAdapter, filled by initItems in user, video, dynamic order.
     */
    private List<View> mViewList = new ArrayList<>();
    private UserItem mUserItem;
    private VideoItem mVideoItem;
    private DynamicItem mDynamicItem;
    //当前的搜索item
    private ISearchItemListener mSearchItemListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setStatusBarColor(SearchActivity.this, R.color.user_detail_back);
        init();
        initMagicIndicator();
    }

    private void init() {
        mListVideoTypes.add("用户");
        mListVideoTypes.add("视频");
        mListVideoTypes.add("动态");
        // initItems runs before the TextWatcher is attached, because afterTextChanged calls the
        // items it creates without a null check.
        initItems();
        mIvClean = findViewById(R.id.iv_clean);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus can return null when nothing has focus, and the resulting
                // exception is caught here so finish still runs.
                try{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
        mEtSearch = findViewById(R.id.et_search);
        // The watcher reads mVpContent, which is only assigned further down in init; this works
        // because text changes arrive after init has returned.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index 0 maps to the user item, 1 to the video item, and anything else to the
                // dynamic item. Example: after swiping to page 2 and typing "a", the dynamic item
                // reloads with "a". A swipe alone reloads nothing; the next edit targets whatever
                // page is showing.
                int index = mVpContent.getCurrentItem();
                mSearchItemListener = index == 0 ? mUserItem : index == 1 ? mVideoItem : mDynamicItem;
                mSearchItemListener.reloadData(s.toString());
            }
        });
        mIvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, so the current page reloads with "".
                mEtSearch.setText("");
            }
        });
        mMagicIndicator = (MagicIndicator) findViewById(R.id.search_magicIndicator);
        mVpContent = (ViewPager) findViewById(R.id.search_vp_content);
        mAdapter = new SearchAdapter(this, mViewList);
        mAdapter.setData(mListVideoTypes);
        mVpContent.setAdapter(mAdapter);
    }

    private void initItems() {
        mUserItem = new UserItem();
        View view = mUserItem.initView(this);
        // Pages are added in tab order (user, video, dynamic), which must match mListVideoTypes
        // and the index mappings in the title click listener and afterTextChanged.
        mViewList.add(view);
        mVideoItem = new VideoItem();
        view = mVideoItem.initView(this);
        mViewList.add(view);
        mDynamicItem = new DynamicItem();
        view = mDynamicItem.initView(this);
        mViewList.add(view);
        // The user page is the default target before any tab is tapped.
        mSearchItemListener = mUserItem;
    }

    private void initMagicIndicator() {
        mCommonNavigator = new CommonNavigator(this);
        // Adjust mode divides the strip width equally among the three titles instead of letting
        // them scroll.
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when the list is null or empty, otherwise its size, which is 3 here.
                return mListVideoTypes == null || mListVideoTypes.size() == 0 ? 0 : mListVideoTypes.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                MySimplePagerTitleView titleView = (MySimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.fg_homepage_indicator_tv, null);
                //普通颜色
                titleView.setNormalColor(getResources().getColor(R.color.colorTextG2));
                // Normal and selected colours are the same, so only the line indicator marks the
                // chosen tab.
                titleView.setSelectedColor(getResources().getColor(R.color.colorTextG2));
                titleView.setText(mListVideoTypes.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the page and then reloads it with the text already typed, so
                        // the new tab shows results for the same query.
                        mVpContent.setCurrentItem(index);
                        if (index == 0) {
                            mSearchItemListener = mUserItem;
                        } else if (index == 1) {
                            mSearchItemListener = mVideoItem;
                        } else {
                            mSearchItemListener = mDynamicItem;
                        }
                        mSearchItemListener.reloadData(mEtSearch.getText().toString());
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.user_detail_indicator_line));
                // MODE_EXACTLY keeps the line at the fixed 34dp width set below rather than the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 34));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        LinearLayout titleContainer = mCommonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //分割线样式
        ColorDrawable colorDrawable = new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                //宽度
                return UIUtil.dip2px(SearchActivity.this, 24);
            }
        };
        titleContainer.setDividerDrawable(colorDrawable);
        // Keeps the indicator in step with swipes on the pager as well as with tab taps.
        ViewPagerHelper.bind(mMagicIndicator, mVpContent);
    }

    /**
     * On Lollipop and later the window paints the status bar colour itself; on KitKat the bar is
     * made translucent and a tint view from SystemBarTintManager draws the colour behind it; below
     * KitKat nothing changes.
     */
    public void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            transparencyBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorResId);//通知栏所需颜色
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void transparencyBar(boolean enble) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are.
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (enble) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }
}
