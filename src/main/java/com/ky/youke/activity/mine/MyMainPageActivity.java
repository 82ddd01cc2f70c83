/*
 * Shows the signed-in user's own profile page: a header with avatar, name, level, gender, id and
 * praise, fan and follow counts, above a two-tab pager with a title indicator. onCreate inflates
 * the layout and then, in order, binds views, wires click listeners, and builds the pager before
 * asking the shared UserDataManager to load the user whose id is stored in SpUtils.
 * UserDetailDataListener receives the load result, fills the header and tells the pager adapter to
 * refresh. EventBus events for profile edits and deleted posts or videos trigger the same reload,
 * and onRestart re-attaches the listener because the manager is shared.
 */
package com.ky.youke.activity.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ky.youke.R;
import com.ky.youke.activity.userdetail.IDataLoadListener;
import com.ky.youke.activity.userdetail.ISWUserDetailDataManager;
import com.ky.youke.activity.userdetail.UserDataManager;
import com.ky.youke.activity.userdetail.UserDetailPagerAdapter;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.event.DeleteDynamicEvent;
import com.ky.youke.event.DeleteVideoEvent;
import com.ky.youke.event.UserInfoChangeEvent;
import com.ky.youke.fragment.home_page.MySimplePagerTitleView;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.SpUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.Subscribe;

public class MyMainPageActivity extends BaseActivity {

    /**
     * Intent extra key under which the user id is handed to the focus, fans and profile-edit
     * screens.
     */
    public static final String UID = "uid";
    private RelativeLayout mRvLoadFailed, mRvLoadSuccess;
    private MagicIndicator mMagicIndicator;
    private ViewPager mVpContent;
    private LinearLayout mLLDetailContainer;
    private CommonNavigator mCommonNavigator;
    private UserDetailPagerAdapter mUserDetailPagerAdapter;
    private Toolbar mToolbar;
    /**
     * Stays -1 until initData reads the stored id, and stays -1 if no id was ever stored under
     * "id".
     */
    private int userId = -1, follow = -1;
    /**
     * Obtained from UserDataManager.getInstance() in initData; null before that, which is why
     * every event handler checks it.
     */
    private ISWUserDetailDataManager mDataMaanger;
    private CircleImageView mUserHeader;
    private ImageView mIvLevel, mIvGender;
    private TextView mUserLevelDesc, mTvGender, mTvId, mTvProfile, mTvFocusTip, mFansTip,mTvUserName;
    private TextView mPraiseValue,mFansValue,mFocusValue;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    private ImageView mBack;
    /**
     * Tab titles; initData fills it with the first two entries of R.array.user_info, and both the
     * pager adapter and the indicator adapter read their page count from it.
     */
    private ArrayList<String> mListVideoTypes=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or every findViewById there would return null.
        setContentView(R.layout.activity_main_page);
        setStatusBarColor(this, R.color.user_detail_back);
        initView();
        // initEvent must run after initView because it attaches listeners to the views bound
        // there.
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        mRvLoadFailed = (RelativeLayout) findViewById(R.id.user_detail_loadFailed);
        mRvLoadSuccess = (RelativeLayout) findViewById(R.id.user_detail_loadSuccess);
        mLLDetailContainer = (LinearLayout) findViewById(R.id.user_detail_content);
        mUserHeader = (CircleImageView) findViewById(R.id.user_detail_iv_header);
        mUserLevelDesc = (TextView) findViewById(R.id.user_detail_tv_level);
        mTvGender = (TextView) findViewById(R.id.user_detail_tv_gender);
        mIvGender = (ImageView) findViewById(R.id.iv_user_gender);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mTvId = (TextView) findViewById(R.id.user_id_value);
        mTvProfile = (TextView) findViewById(R.id.tv_profile);
        mTvFocusTip = (TextView) findViewById(R.id.tv_focus);
        mFansTip = (TextView) findViewById(R.id.tv_fens);
        mTvUserName = (TextView) findViewById(R.id.user_detail_tv_name);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.user_detail_magicIndicator);
        mVpContent = (ViewPager) findViewById(R.id.user_detail_vp_content);
        mPraiseValue=(TextView)findViewById(R.id.tv_praise_num);
        mFansValue=(TextView)findViewById(R.id.tv_fens_num);
        mFocusValue=(TextView)findViewById(R.id.tv_focus_num);
    }

    @Subscribe
    public void userInfoChange(UserInfoChangeEvent userInfoChangeEvent) {
        // An event can arrive before initData has created the manager, so the reload is skipped
        // until then.
        if (mDataMaanger != null) {
            mDataMaanger.refreshData(userId);
        }
    }
    @Subscribe
    public void deleteDynamic(DeleteDynamicEvent deleteDynamicEvent) {
        if (mDataMaanger != null) {
            mDataMaanger.refreshData(userId);
        }
    }

    private void initEvent() {
        // The focus and fans screens each have two tap targets (the count and its label), and both
        // lead to the same method.
        mTvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2UserCeneter();
            }
        });
        mFocusValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2MyFocusActivity();
            }
        });
        mTvFocusTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2MyFocusActivity();
            }
        });
        mFansValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2MyFansActivity();
            }
        });
        mFansTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2MyFansActivity();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void go2MyFocusActivity() {
        Intent intent = new Intent(this, MyFocusActivity.class);
        // Passes the stored id; if none was stored the next screen receives -1.
        intent.putExtra(UID, userId);
        startActivity(intent);
    }


    private void go2MyFansActivity() {
        Intent intent = new Intent(this, MyFansActivity.class);
        intent.putExtra(UID, userId);
        startActivity(intent);
    }

    private void go2UserCeneter() {
        Intent intent = new Intent(this, UserMsgActivity.class);
        intent.putExtra(UID, userId);
        startActivity(intent);
    }

    private void initData() {
        // SpUtils.get returns Object, so the cast relies on an Integer having been stored under
        // "id"; the default -1 covers a missing entry.
        userId = (Integer) SpUtils.get(this, "id", -1);
        String[] stringArray = getResources().getStringArray(R.array.user_info);
        mListVideoTypes.add(stringArray[0]);
        mListVideoTypes.add(stringArray[1]);
        // Keeps up to five pages on each side alive; with only two tabs, neither page is ever torn
        // down while swiping.
        mVpContent.setOffscreenPageLimit(5);
        mUserDetailPagerAdapter = new UserDetailPagerAdapter("");
        mUserDetailPagerAdapter.setData(mListVideoTypes);
        mVpContent.setAdapter(mUserDetailPagerAdapter);
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int childCount = mVpContent.getChildCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator reads mListVideoTypes, so it must be built after the list is filled.
        initMagicIndicator();
        mDataMaanger = UserDataManager.getInstance();
        // The listener must be set before refreshData, or the result of this first load would have
        // no receiver.
        mDataMaanger.setListener(new UserDetailDataListener());
        mDataMaanger.refreshData(userId);
    }

    /**
     * The data manager is shared with the other users' pages, which may have loaded another user
     * meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-installs this page's listener, since another page using the singleton may have
        // replaced it while this one was stopped.
        mDataMaanger.setListener(new UserDetailDataListener());
        mDataMaanger.refreshData(userId);
    }

    @Override
    protected void onDestroy() {
        if (mDataMaanger != null) {
            // Detaching keeps the shared manager from calling back into, and holding on to, this
            // finished activity.
            mDataMaanger.setListener(null);
        }
        super.onDestroy();
    }

    private void log(String s) {
        Log.d("MyMainPageActivity", s);
    }

    /**
     * 初始化magicIndicator
     */
    private void initMagicIndicator() {
        mCommonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returning 0 for an empty list makes the navigator draw no titles rather than
                // index into an empty list.
                if (mListVideoTypes == null || mListVideoTypes.size() == 0)
                    return 0;
                else {
                    log("getcurrent count:" + mListVideoTypes.size());
                    return mListVideoTypes.size();
                }
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                MySimplePagerTitleView simplePagerTitleView = (MySimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.fg_homepage_indicator_tv, null);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorTextG3));
                // Normal and selected colours are the same resource, so a title does not change
                // colour when its tab is selected; only the line indicator moves.
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorTextG3));
                simplePagerTitleView.setText(mListVideoTypes.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so that each click listener keeps the tab position it was
                        // created for.
                        mVpContent.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(getResources().getColor(R.color.user_detail_indicator_line));
                // MODE_EXACTLY draws the underline at the fixed width set next (34dp) rather than
                // stretching it to the title.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 34));
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 2));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        LinearLayout titleContainer = mCommonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no colour set draws nothing, so overriding its intrinsic width
        // turns it into a 24dp transparent gap; SHOW_DIVIDER_MIDDLE places it only between titles,
        // giving a single gap for the two tabs.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(MyMainPageActivity.this, 24);
            }
        });
        // Binding forwards the pager's scroll and selection callbacks to the indicator, so the
        // underline follows swipes.
        ViewPagerHelper.bind(mMagicIndicator, mVpContent);
    }


    /**
     * 设置状态栏颜色
     *
     * @param activity    需要设置的activity
     * @param statusColor 需要设置的颜色
     */
    public void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0及以上
            Window window = activity.getWindow();
            // On 5.0 and later the translucent flag must be cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, otherwise setStatusBarColor has no visible
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4到5.0
            // On 4.4 the bar cannot be coloured directly: it is made translucent, and
            // SystemBarTintManager draws a tinted view behind it. Below 4.4 nothing is changed.
            transparencyBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusColor);//通知栏所需颜色
        }
    }

    /**
     * 透明状态栏
     *
     * @param transparent 是否透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void transparencyBar(boolean transparent) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (transparent) {
            // OR sets only the translucent bit and AND with its complement clears only that bit,
            // leaving all other window flags as they were.
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attributes.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Changes to the LayoutParams object take effect only once they are written back to the
        // window.
        window.setAttributes(attributes);

    }


    @Subscribe
    public void deleteVideoEvent(DeleteVideoEvent deleteVideoEvent) {
        if (mDataMaanger != null) {
            mDataMaanger.refreshData(userId);
        }
    }

    /**
     * Receives load results from the shared manager; callbacks arrive with a tag, and only tags
     * containing "first" carry the header's user info.
     */
    private class UserDetailDataListener implements IDataLoadListener {

        @Override
        public void onDataLoadSuccess(String tag) {
            log("onDataLoadSuccess");
            // The reload of onRestart may answer after the page has been closed.
            if (isDestroyed()) {
                return;
            }
            if (tag.contains("first")) {
                log("loadSuccessFirst:");
                // The manager returns an untyped object, so this cast assumes a first-stage load
                // always produces a UserInfoRequest UserInfo.
                final UserInfoRequest.UserWholeInfo.UserInfo userInfo = (UserInfoRequest.UserWholeInfo.UserInfo) mDataMaanger.getUserInfo();
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.getAvatar()))
                        imageLoader.displayImage_round(MyMainPageActivity.this, userInfo.getAvatar(), mUserHeader);
                    // Name and level are taken from SpUtils rather than from the loaded userInfo,
                    // so they show whatever was last stored locally, or empty text if nothing was
                    // stored.
                    String name = (String) SpUtils.get(MyMainPageActivity.this, "nickName", "");
                    String levelName = (String) SpUtils.get(MyMainPageActivity.this, "levelName", "");
                    mTvUserName.setText(name);
                    mUserLevelDesc.setText(levelName);
                    // Only sex == 1 gives the male label and icon; any other value, including 0,
                    // falls through to the female branch.
                    if (userInfo.getSex() == 1) {
                        mTvGender.setText("男");
                        mIvGender.setImageResource(R.drawable.gender_m);
                    } else {
                        mTvGender.setText("女");
                        mIvGender.setImageResource(R.drawable.gender_w);
                    }
                    mTvId.setText(userInfo.getUnique_id());
                    // String concatenation turns each count into text before setText, so it is
                    // shown as a number rather than being treated as a resource id.
                    mPraiseValue.setText(""+userInfo.getPraise_num());
                    mFansValue.setText(""+userInfo.getFans_num());
                    mFocusValue.setText(""+userInfo.getFollow_num());
                }
            }
            // Runs on every successful load, whether or not the tag contains "first", so the tab
            // pages refresh on each stage.
            if (mUserDetailPagerAdapter != null)
                mUserDetailPagerAdapter.notifyDataChange();
        }


        @Override
        public void onDataLoadFailed(String tag) {
            // A failed load only writes a log line for "first" tags; the page keeps whatever it
            // last showed and no error view is displayed.
            if (!TextUtils.isEmpty(tag)) {
                if (tag.contains("first")) {
                    log("load data failed");

                }
            }
        }

    }
}
