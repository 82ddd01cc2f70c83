/*
 * Shows one user's profile: header data, follow button, and a two-tab pager of that user's
 * content. The user id and starting follow state come from the launching intent. A shared data
 * manager loads the profile and reports back through a listener that fills the views. Tapping
 * follow posts a request on a worker thread and hands the reply to the main thread through a
 * Handler, which flips the button and posts a FocusChangedEvent. onCreate must run initView, then
 * initEvent, then initData, because later steps use views and the data manager that earlier steps
 * set up.
 */
package com.ky.youke.activity.userdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ky.youke.R;
import com.ky.youke.activity.mine.MyFansActivity;
import com.ky.youke.activity.mine.MyFocusActivity;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.fragment.home_page.MySimplePagerTitleView;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the click listener for the follow and fans counts and their labels, wired in
 * initView and routed in onClick.
 */
public class UserDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the id of the user to show, read as an int; when it is missing, userId
     * stays -1.
     */
    public static final String UID = "uid";


    private Toolbar mToolbar;
    private ImageView mBack;
    private MagicIndicator mMagicIndicator;
    private CommonNavigator mCommonNavigator;
    private ViewPager mVpContent;
    private UserDetailPagerAdapter mUserDetailPagerAdapter;

    private RelativeLayout mRvLoadFailed;
    private RelativeLayout mRvLoadSuccess;
    private CircleImageView mUserHeader;
    private LinearLayout mLLDetailContainer;

    private SmartRefreshLayout mRefreshLayout;


    private TextView mUserLevelDesc;
    private TextView mTvUserName;
    private TextView mTvId;
    private TextView mTvGender;
    private ImageView mIvGender;
    private ImageView mIvLevel;

    private TextView mPraiseValue;
    private TextView mFollowValue;
    private TextView mFansValue;
    private TextView mFollowTip;
    private TextView mFansTip;

    private LinearLayout mLlFollow;
    private TextView mTvFollow;
    private ImageView mIvFollow;


    /**
     * Taken from UserDataManager.getInstance() in initData, so it is null until then. Its listener
     * is replaced on restart and cleared on destroy.
     */
    private ISWUserDetailDataManager mDataMaanger;

    /**
     * Sent to refreshData, to the follow request as text, and to the focus and fans pages. It
     * stays -1 when the intent is null or lacks the UID extra.
     */
    private int userId = -1;
    /**
     * 1 means the signed-in user follows this user and -1 means not. It starts from the intent's
     * "follow" extra, is overwritten by the loaded profile, and flips after each successful follow
     * request.
     */
    private int follow = -1;

    private GlideImageLoader imageLoader = new GlideImageLoader();

    /**
     * Tab titles shared by the pager adapter and the indicator's navigator adapter, which sizes
     * its tabs from this list.
     */
    private ArrayList<String> mListVideoTypes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent == null) {
            log("onCreate but intent is null");
        } else {
            userId = intent.getIntExtra(UID, -1);
            follow = intent.getIntExtra("follow",-1);
        }

        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_user_detail);

        setStatusBarColor(this, R.color.user_detail_back);

        initView();

        initEvent();

        initData();

    }

    private void initView() {

        mRefreshLayout = findViewById(R.id.refresh_mine);
        // Damps the pull, so content moves only a fraction of the finger's drag.
        mRefreshLayout.setDragRate(0.3f);
        mRefreshLayout.setHeaderHeight(60f);
        mRefreshLayout.setFooterHeight(60f);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setBackgroundColor(Color.BLACK);
        final ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.BLACK);
        mRefreshLayout.setRefreshHeader(classicsHeader);
        mRefreshLayout.setRefreshFooter(classicsFooter);
        // Only pull-to-refresh is active; a pull reloads the same user through the data manager.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableNestedScroll(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull that lands before initData has created the manager does nothing.
                if (mDataMaanger != null) {
                    mDataMaanger.refreshData(userId);
                }
            }
        });

        mRvLoadFailed = findViewById(R.id.user_detail_loadFailed);
        mRvLoadSuccess = findViewById(R.id.user_detail_loadSuccess);

        mLLDetailContainer = findViewById(R.id.user_detail_content);

        mUserHeader = findViewById(R.id.user_detail_iv_header);

        mUserLevelDesc = findViewById(R.id.user_detail_tv_level);
        mTvGender = findViewById(R.id.user_detail_tv_gender);
        mIvGender = findViewById(R.id.iv_user_gender);


        mBack = findViewById(R.id.iv_back);
        mLlFollow = findViewById(R.id.ll_follow);

        // hide the follow button on the user's own page
        int id = (int) SpUtils.get(this,"id",-1);
        // The stored "id" is the signed-in user's id, default -1. If both ids are -1 (no extra and
        // nobody stored), the button is hidden too. INVISIBLE keeps its space in the layout.
        if (userId == id){
            mLlFollow.setVisibility(View.INVISIBLE);
        }

        mTvFollow = findViewById(R.id.tv_follow);
        mIvFollow = findViewById(R.id.iv_follow);


        mTvId = findViewById(R.id.user_id_value);
        mTvUserName = findViewById(R.id.user_detail_tv_name);
        mMagicIndicator = findViewById(R.id.user_detail_magicIndicator);
        mVpContent = findViewById(R.id.user_detail_vp_content);

        mPraiseValue = findViewById(R.id.tv_praise_num);
        mFollowValue = findViewById(R.id.tv_focus_num);
        // The two counts and their labels all route to onClick, which opens the focus or fans list
        // for userId.
        mFollowValue.setOnClickListener(this);

        mFansValue = findViewById(R.id.tv_fens_num);
        mFansValue.setOnClickListener(this);

        mFollowTip = findViewById(R.id.tv_focus);
        mFollowTip.setOnClickListener(this);

        mFansTip = findViewById(R.id.tv_fens);
        mFansTip.setOnClickListener(this);

    }

    /**
     * Changes only the button, not the follow field; callers set follow first. False shows the
     * highlight color, the 关注 label and the icon; true shows gray and 取消关注 and removes the icon.
     */
    private void updateFollowUi(boolean isFollow) {
        if (!isFollow) {
            mLlFollow.setBackgroundColor(getResources().getColor(R.color.user_detail_follow_color));
            mTvFollow.setText("关注");
            mIvFollow.setVisibility(View.VISIBLE);
        } else {
            mLlFollow.setBackgroundColor(getResources().getColor(R.color.colorGray5));
            mTvFollow.setText("取消关注");
            mIvFollow.setVisibility(View.GONE);
        }
    }

    private void initEvent() {

        mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes as text, for example 42 becomes "42", to match the string request
                // params.
                doFollow(userId+"");
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends the signed-in uid and the target id with no follow or unfollow flag, so the local
     * state is simply flipped when the reply succeeds. OkHttp callbacks run off the main thread,
     * so both outcomes go through the handler: what 4 for failure, what 5 with the body.
     */
    private void doFollow(final String strId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int uid = (int) SpUtils.get(UserDetailActivity.this, "id", -1);
                List<RequestParams> params = new ArrayList<RequestParams>();
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("id", strId));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER_FOLLOW_NEW, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and consumes the body on the callback thread, so the body
                        // can be read only once.
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });

            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A network failure changes nothing; the button keeps its last state.
                case 4:
                    break;
                case 5:
                    // Flips between 1 and -1 when the reply has code 1. For example, follow -1
                    // (not following) becomes 1 and the button shows 取消关注, and the reverse on
                    // the next tap.
                    if (!OkHttpUtils.isSuccess((String) msg.obj)) {
                        break;
                    }
                    follow = follow == 1 ? -1 : 1;
                    updateFollowUi(follow > 0);
                    // The event also reaches this activity's own focusChanged while it is
                    // registered, which reloads the user so the counts match the new state.
                    FocusChangedEvent event = new FocusChangedEvent(1);
                    event.setPublicUid(userId);
                    EventBus.getDefault().post(event);
                    break;
            }
        }
    };

    private void initData() {
        String[] stringArray = getResources().getStringArray(R.array.user_info);
        // Needs at least two entries in the array, or the index read throws. Only the first two
        // become tabs.
        mListVideoTypes.add(stringArray[0]);
        mListVideoTypes.add(stringArray[1]);
        // A limit of 5 exceeds the two pages, so both stay alive while switching tabs.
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
                mVpContent.getChildCount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initMagicIndicator();
        mDataMaanger = UserDataManager.getInstance();
        // The listener is set before refreshData so the first result reaches this activity.
        mDataMaanger.setListener(new UserDetailDataListener());
        mDataMaanger.refreshData(userId);
    }

    /**
     * EventBus's default mode delivers on the posting thread; the post in handleMessage happens on
     * the main thread.
     */
    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        if (mDataMaanger != null) {
            mDataMaanger.refreshData(userId);
        }
    }

    /**
     * Only the page in front answers follow changes, and a page coming back to the front loads its
     * user again: the data manager that the user pages share holds one user at a time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // No null check is needed here: onCreate has already run initData, which set the manager.
        mDataMaanger.setListener(new UserDetailDataListener());
        mDataMaanger.refreshData(userId);
    }

    @Override
    protected void onDestroy() {
        if (mDataMaanger != null) {
            // The manager is a shared instance, so clearing its listener stops it from calling
            // into, and holding on to, this destroyed activity.
            mDataMaanger.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any success ends the refresh spinner and refreshes the pager. Only a type containing "first"
     * refills the header from the manager's user info.
     */
    private class UserDetailDataListener implements IDataLoadListener {
        @Override
        public void onDataLoadSuccess(String type) {
            // The reload of onRestart may answer after the page has been closed.
            if (isDestroyed()) {
                return;
            }
            mRefreshLayout.finishRefresh();
            if (type.contains("first")) {
                // getUserInfo's result is cast to the user-info type, so the manager must return
                // that type or null.
                UserInfoRequest.UserWholeInfo.UserInfo userInfo = (UserInfoRequest.UserWholeInfo.UserInfo) mDataMaanger.getUserInfo();
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                        imageLoader.displayImage_round(UserDetailActivity.this, userInfo.getAvatar(), mUserHeader);
                    }
                    mTvUserName.setText(userInfo.getNickname());
                    mUserLevelDesc.setText(userInfo.getLevel_name());

                    if (userInfo.getFollow() != null) {
                        // A null follow field leaves the state from the intent. "0" means not
                        // following; any other value, such as "1", means following.
                        if (!userInfo.getFollow().equals("0")) {
                            follow = 1;
                            updateFollowUi(true);
                        } else {
                            follow = -1;
                            updateFollowUi(false);
                        }
                    }

                    // Only sex 1 shows 男 with the male icon; 0 or any other value shows 女.
                    if (userInfo.getSex() == 1) {
                        mTvGender.setText("男");
                        mIvGender.setImageResource(R.drawable.gender_m);
                    } else {
                        mTvGender.setText("女");
                        mIvGender.setImageResource(R.drawable.gender_w);
                    }
                    mTvId.setText(userInfo.getUnique_id());
                    // Prefixing "" turns the int into text, so setText takes a CharSequence
                    // instead of treating the number as a string resource id.
                    mPraiseValue.setText("" + userInfo.getPraise_num());
                    mFollowValue.setText("" + userInfo.getFollow_num());
                    mFansValue.setText("" + userInfo.getFans_num());
                }
            }
            if (mUserDetailPagerAdapter != null) {
                mUserDetailPagerAdapter.notifyDataChange();
            }
        }

        @Override
        public void onDataLoadFailed(String error) {
            // Failure ends the spinner but leaves the views unchanged; only errors containing
            // "first" are logged.
            mRefreshLayout.finishRefresh();
            if (!TextUtils.isEmpty(error)) {
                if (error.contains("first")) {
                    log("load data failed");
                }
            }
        }
    }

    private void log(String msg) {
        Log.d("UserDetailActivity", msg);
    }

    /**
     * Adjust mode spreads the titles across the full width. Title taps switch pages, and bind
     * keeps the indicator line in step with the pager's scrolling.
     */
    private void initMagicIndicator() {

        mCommonNavigator = new CommonNavigator(this);
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                if (mListVideoTypes == null || mListVideoTypes.size() == 0) {
                    return 0;
                } else {
                    return mListVideoTypes.size();
                }

            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The inflated layout's root must be a MySimplePagerTitleView, or the cast throws
                // ClassCastException.
                final MySimplePagerTitleView simplePagerTitleView = (MySimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.fg_homepage_indicator_tv, null);
                // Normal and selected colors are the same, so only the line under the tab marks
                // the selection.
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorTextG3));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorTextG3));
                simplePagerTitleView.setText(mListVideoTypes.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVpContent.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(getResources().getColor(R.color.user_detail_indicator_line));
                // MODE_EXACTLY draws the line at the fixed 34dp width set below, not the title's
                // width.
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
        // The divider draws nothing; its 24dp intrinsic width only spaces the titles apart.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(UserDetailActivity.this, 24);
            }
        });
        // Called after setNavigator so the bound indicator has a navigator to drive.
        ViewPagerHelper.bind(mMagicIndicator, mVpContent);
    }


    /**
     * color is a resource id. From API 21 the window paints the status bar itself. On 19 and 20
     * the bar turns translucent and a tint view is painted beneath it. Below 19 nothing changes.
     */
    public void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= 19) {
            transparencyBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void transparencyBar(boolean isTranslucentStatus) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (isTranslucentStatus) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(winParams);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_fens_num:
            case R.id.tv_fens:
                go2FansActivity();
                break;
            case R.id.tv_focus_num:
            case R.id.tv_focus:
                go2FocusActivity();
                break;
        }
    }

    private void go2FocusActivity() {
        Intent intent = new Intent(this, MyFocusActivity.class);
        // Uses the same "uid" key as UID and passes the viewed user's id, not the signed-in
        // user's.
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    private void go2FansActivity() {
        Intent intent = new Intent(this, MyFansActivity.class);
        intent.putExtra("uid", userId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the page like the back icon does, then the default
        // handling still runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
