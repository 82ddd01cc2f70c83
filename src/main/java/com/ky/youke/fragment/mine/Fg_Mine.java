/*
 * Shows the signed-in user's "mine" page: profile, balances, a banner carousel and a grid of
 * shortcuts to other screens, plus a bottom sheet for logout or closing the app. Loading is a
 * chain of three requests (user info, then banners, then money and level), each started only after
 * the previous reply reaches the handler. Every network callback sends a Message, and the
 * handler's switch both updates views and starts the next request. Pull-to-refresh and the two
 * EventBus subscribers restart the chain through getUserMsg. Parsed values are also written to
 * SpUtils, and go2Login blanks them on logout.
 */
package com.ky.youke.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.dynamic.MyDynamicActivity;
import com.ky.youke.activity.login.LoginActivity;
import com.ky.youke.activity.mall.OrderActivity;
import com.ky.youke.activity.mine.BecomeMemberActivity;
import com.ky.youke.activity.mine.CommissionActivity;
import com.ky.youke.activity.mine.InviteFriendsActivity;
import com.ky.youke.activity.mine.KefuActivity;
import com.ky.youke.activity.mine.LevelActivity;
import com.ky.youke.activity.mine.MyFansActivity;
import com.ky.youke.activity.mine.MyFocusActivity;
import com.ky.youke.activity.mine.MyLevelActivity;
import com.ky.youke.activity.mine.MyMainPageActivity;
import com.ky.youke.activity.mine.MyWalletActivity;
import com.ky.youke.activity.mine.UserMsgActivity;
import com.ky.youke.activity.mine.UserNoticeActivity;
import com.ky.youke.activity.mine.WebViewActivity;
import com.ky.youke.activity.task.TaskActivity;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.BannerBean;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.UserMsgBean;
import com.ky.youke.event.UpgradeEvent;
import com.ky.youke.event.UserInfoChangeEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_Mine extends BaseFragment {

    /**
     * Used only for the avatar in updataPage; initBanner gives the carousel its own new
     * GlideImageLoader each time.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * One list object that lives as long as the fragment: parseBannerData clears and refills it,
     * and the banner click listener reads from it by position, so clicks always see the latest
     * load.
     */
    private List<BannerBean> list_banner = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its activity has no page to fill.
            if (!isAdded()) {
                return;
            }
            // Codes 100 and 101 belong to the user-info step; 2 and 3 to the banner step; 4 and 5
            // to the money and level step. Only 101 and 3 start the next request, so any failure
            // ends the chain there.
            switch (msg.what) {
                // The user-info request failed, so banners and level are not fetched on this
                // refresh.
                case MSG_GET_USER_INFO_FAIL:
                    //获取用户信息链接失败导致
                    refreshLayout.finishRefresh(false);
                    showToast(context, "获取用户信息失败");
                    break;
                // Parsing runs before the banner request starts, and the banner request runs even
                // if the reply's code was not 1.
                case MSG_GET_USER_INFO_SUCCESS:
                    String userInfoJson = (String) msg.obj;
                    parseUserMsg(userInfoJson);
                    getBannerData();
                    break;
                // The banner request failed. The carousel is rebuilt from whatever list_banner
                // still holds from an earlier load, or from an empty list on first load, and the
                // level request is skipped.
                case 2:
                    refreshLayout.finishRefresh(false);
                    banner_mine.setVisibility(View.VISIBLE);
                    initBanner(banner_mine, list_banner);
                    break;
                // A banner reply arrived. parseBannerData rebuilds the carousel, then the last
                // request in the chain begins.
                case 3:
                    String dataJson = (String) msg.obj;
                    parseBannerData(dataJson);
                    getLevelData();
                    break;
                // The money and level request failed, so the spinner stops and reports a failed
                // refresh.
                case 4:
                    refreshLayout.finishRefresh(false);
                    break;
                // This is the end of the chain. The refresh is marked successful before parsing,
                // so the spinner stops even if parseLevel later hits a JSONException.
                case 5:
                    refreshLayout.finishRefresh(true);
                    String UpgradeDataJson = (String) msg.obj;
                    parseLevel(UpgradeDataJson);
                    break;
            }
        }
    };
    /**
     * Holds the last user-info payload that parseUserMsg parsed successfully; it stays null until
     * the first reply with code 1.
     */
    private UserMsgBean userMsgBean = null;

    // 取消登录的 提示框
    private Dialog mLogoutDialog;
    /**
     * Filled by parseLevel from "levelname" and passed on to updataLeveData, which uses it to show
     * or hide the permissions row.
     */
    private String mUserLevelName = "";

    /**
     * Kept apart from the literal codes 2 to 5 used by the banner and level steps, so the handler
     * can tell the steps apart.
     */
    private final int MSG_GET_USER_INFO_FAIL = 100;
    private final int MSG_GET_USER_INFO_SUCCESS = 101;

    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_userMsg_mine;
    private CircularImageView userIcon_mine;
    private TextView tv_userName_mine;
    private TextView tv_memberLv_mine;
    private TextView tv_Personal;
    private TextView tv_Unique_id;
    private RelativeLayout rl_packYuer;
    private RelativeLayout rl_coin;
    private ImageView mIvDiaonds;
    private TextView tv_packYuer_mount;
    private TextView tv_coin_mount;
    private Banner banner_mine;
    private LinearLayout ll_makeMoneyWay;
    private LinearLayout ll_shoppingCenter;
    private LinearLayout ll_myPublic;
    private LinearLayout ll_userNotice;
    private LinearLayout ll_Kefu;
    private LinearLayout ll_managePower;
    private LinearLayout ll_Commission;
    private LinearLayout ll_logout;
    private LinearLayout ll_level;
    private ImageView tv_level_icon;
    /**
     * Set in onAttach and used for every Intent, SpUtils call and Toast, so none of these methods
     * may run before the fragment is attached.
     */
    private Context context;
    private LinearLayout ll_myFans;
    private LinearLayout ll_invite;
    private LinearLayout ll_order;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initView runs from onCreateView, which comes after attach, so the first getUserMsg
        // already finds this set.
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_mine, container, false);
        // initView also starts the first load, so a fresh view fetches data every time it is
        // created.
        initView(view);
        return view;
    }

    /**
     * 获取控件
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_mine);
        // Hooks pull-to-refresh to doRefresh before any data is requested, so the first load can
        // finish the refresh state.
        initRefresh(refreshLayout, context);
        rl_userMsg_mine = (RelativeLayout) view.findViewById(R.id.rl_userMsg_mine);
        ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
        userIcon_mine = (CircularImageView) view.findViewById(R.id.userIcon_mine);
        tv_userName_mine = (TextView) view.findViewById(R.id.tv_userName_mine);
        tv_memberLv_mine = (TextView) view.findViewById(R.id.tv_memberLv_mine);
        mIvDiaonds = (ImageView) view.findViewById(R.id.img_zhuanshi);
        tv_Personal = (TextView) view.findViewById(R.id.tv_right);
        tv_Unique_id = view.findViewById(R.id.tv_id_value);
        tv_level_icon = view.findViewById(R.id.iv_level_icon);
        rl_packYuer = (RelativeLayout) view.findViewById(R.id.rl_packYuer);
        tv_packYuer_mount = (TextView) view.findViewById(R.id.tv_packYuer_mount);
        rl_coin = (RelativeLayout) view.findViewById(R.id.rl_coin);
        tv_coin_mount = (TextView) view.findViewById(R.id.tv_coin_mount);
        banner_mine = (Banner) view.findViewById(R.id.banner_mine);
        ll_makeMoneyWay = (LinearLayout) view.findViewById(R.id.ll_makeMoneyWay);
        ll_shoppingCenter = (LinearLayout) view.findViewById(R.id.ll_shoppingCenter);
        ll_myPublic = (LinearLayout) view.findViewById(R.id.ll_myPublic);
        ll_userNotice = (LinearLayout) view.findViewById(R.id.ll_userNotice);
        ll_Kefu = (LinearLayout) view.findViewById(R.id.ll_Kefu);
        ll_managePower = (LinearLayout) view.findViewById(R.id.ll_managePower);
        ll_Commission = (LinearLayout) view.findViewById(R.id.ll_Commission);
        ll_logout = (LinearLayout) view.findViewById(R.id.ll_logout);
        ll_myFans = (LinearLayout) view.findViewById(R.id.ll_myFans);
        ll_invite = (LinearLayout) view.findViewById(R.id.ll_invite);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);

        // Each view passes its clicks to onClick, which switches on view id. A view needs both a
        // registration here and a case there to do anything.
        tv_level_icon.setOnClickListener(this);
        tv_Personal.setOnClickListener(this);
        rl_packYuer.setOnClickListener(this);
        rl_coin.setOnClickListener(this);
        ll_makeMoneyWay.setOnClickListener(this);
        ll_shoppingCenter.setOnClickListener(this);
        ll_myPublic.setOnClickListener(this);
        ll_userNotice.setOnClickListener(this);
        ll_Kefu.setOnClickListener(this);
        ll_managePower.setOnClickListener(this);
        ll_Commission.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_myFans.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
        ll_order.setOnClickListener(this);

        // Starts the three-request chain described in the handler.
        getUserMsg();
    }

    @Override
    public void initBanner(Banner banner, List<BannerBean> list) {
        // Collects each banner's image address in list order, so index i in the carousel matches
        // list.get(i) in the click listener.
        List<String> listIcon = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listIcon.add(list.get(i).getAdvers());
        }

        // An empty list hides the carousel. This overrides the VISIBLE that the handler and
        // parseBannerData set just before calling in.
        if (listIcon.size() > 0) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(listIcon);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播，默认为true
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(10 * 1000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                int id = list.get(position).getId();
                // The action is chosen by slot, not by banner data. With six banners, index 0
                // opens the member screen with its id, index 4 opens the invite screen with the
                // title tab, and indexes 1, 2, 3 and 5 go to go2AdPlay with their own ids.
                if (position == 0) {
                    //第一个位置是开通会员
                    inviteFriend(id);
                } else if (position == 4) {
                    //第五个是 推广活动
                    go2InviteFriends("推广活动");
                } else {
                    go2AdPlay(id);
                }
            }
        });
        //开始轮播
        banner.start();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // A pull calls doRefresh, which restarts the chain. The handler later ends the pull with
        // success only at code 5.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> doRefresh());
        // The page is a single fixed screen, so only pull-down refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // The inherited doRefresh runs first, then the data chain starts again from user info.
        getUserMsg();
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Cases use view ids from fg_mine; ids that are not registered in initView never reach
        // this switch.
        switch (v.getId()) {
            case R.id.tv_right:
                go2MainPage();
                break;
            case R.id.rl_packYuer:
                go2PackYuer();
                break;
            case R.id.rl_coin:
                go2Coin();
                break;
            case R.id.ll_makeMoneyWay:
                //赚钱方式
                go2MakeMoneyWay();
                break;
            case R.id.ll_shoppingCenter:
                //商城
                go2WebView();
                break;
            case R.id.ll_myPublic:
                //我的动态
                go2MyPublic();
                break;

            case R.id.ll_userNotice:
                //消息通知
                go2UserNotice();
                break;

            case R.id.ll_Kefu:
                //客服
                go2Kefu();
                break;

            case R.id.ll_managePower:
                go2ManagePower();
                break;

            case R.id.ll_Commission:
                go2Commission();
                break;

            case R.id.ll_logout:
                showLogoutDialog();
                break;

            case R.id.ll_myFans:
                go2MyFans();
                break;

            case R.id.ll_invite:
                go2InviteFriends("");
                break;
            case R.id.ll_order:
                go2OrderActivity();
                break;
            case R.id.iv_level_icon:
                go2LevelActivity();
                break;
            default:
                break;
        }
    }

    private void go2InviteFriends(String tab) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        // An empty or null tab sends no "title" extra, so the ll_invite shortcut and the fifth
        // banner open the same screen with different extras.
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("title", tab);
        }
        startActivity(intent);
    }

    private void go2OrderActivity() {
        startActivity(new Intent(context, OrderActivity.class));
    }

    /**
     * 退出登录的对话框
     */
    private void showLogoutDialog() {
        // A new dialog is built on every tap and stored in the field, so the cancel button always
        // closes the most recent one.
        mLogoutDialog = new Dialog(context, R.style.dialog_bottom_full);
        mLogoutDialog.setCanceledOnTouchOutside(true);
        mLogoutDialog.setCancelable(true);
        Window window = mLogoutDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(context, R.layout.logout_layout, null);

        TextView tv_logout = view.findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2Login();
            }
        });

        TextView tv_close = view.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting activity directly, without clearing stored data the way the
                // logout button does.
                getActivity().finish();
            }
        });

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogoutDialog.dismiss();
            }
        });

        // Content is set with full-width layout params, then setLayout applies the same size to
        // the window so the bottom sheet spans the screen width.
        window.setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLogoutDialog.show();
    }

    /**
     * 跳转到登陆界面
     */
    private void go2Login() {
        //清空本地保存的内容
        SpUtils.put(context, "nickName", "");
        SpUtils.put(context, "userName", "");
        SpUtils.put(context, "avatar", "");
        SpUtils.put(context, "email", "");
        SpUtils.put(context, "sex", "");
        SpUtils.put(context, "address", "");
        SpUtils.put(context, "birthtime", "");
        // "id" and "level" are reset as int -1 because other code reads them back with an (int)
        // cast and a -1 default; a value of another type stored here would make those casts throw.
        SpUtils.put(context, "id", -1);
        SpUtils.put(context, "phone", "");
        SpUtils.put(context, "levelName", "");
        SpUtils.put(context, "level", -1);
        //清空分享的提醒信息
        SpUtils.put(context, "reminder", "");
        SpUtils.put(context, "sharetitle", "");
        SpUtils.put(context, "desc", "");
        SpUtils.put(context, "url", "");
        //清除会员等级
        SpUtils.put(context, "levelName", "");

        // The login screen is started before this activity finishes, so the task is never left
        // without an activity.
        startActivity(new Intent(context, LoginActivity.class));
        getActivity().finish();
    }

    /**
     * 会员中心
     */
    private void go2LevelActivity() {
        //获取级别
        int level = (int) SpUtils.get(context, "level", -1);
        // The value comes from parseLevel; before the first level reply it is -1, so the level
        // screen still opens.
        if (level == 5) {
            //已经是最高等级
            return;
        }
        startActivity(new Intent(context, LevelActivity.class));
    }

    /**
     * 个人主页
     */
    private void go2MainPage() {
        startActivity(new Intent(context, MyMainPageActivity.class));
    }

    private void go2UserCeneter() {
        startActivity(new Intent(context, UserMsgActivity.class));
    }

    /**
     * 跳转到钱袋
     */
    private void go2PackYuer() {
        //跳转到我的钱包
        Intent intent = new Intent(context, MyWalletActivity.class);
        // go2Coin opens the same wallet activity with index 1, so this extra is the only
        // difference between the two shortcuts.
        intent.putExtra("index", 0);
        startActivity(intent);
    }

    private void go2Coin() {
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
    }

    /**
     * 跳转到赚钱方式
     */
    private void go2MakeMoneyWay() {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);
    }

    private void go2WebView() {
        startActivity(new Intent(context, WebViewActivity.class));
    }

    private void go2MyPublic() {
        startActivity(new Intent(context, MyDynamicActivity.class));
    }

    private void go2UserNotice() {
        Intent intent = new Intent(context, UserNoticeActivity.class);
        // A fixed type of 2 is sent to the notice screen; its meaning is defined by
        // UserNoticeActivity.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    private void go2Kefu() {
        startActivity(new Intent(context, KefuActivity.class));
    }

    private void go2ManagePower() {
        startActivity(new Intent(context, MyLevelActivity.class));
    }

    private void go2Commission() {
        startActivity(new Intent(context, CommissionActivity.class));
    }

    private void go2MyFocus() {
        // The stored user id is passed as "uid"; it is -1 if no id was saved or after logout.
        startActivity(new Intent(context, MyFocusActivity.class).putExtra("uid", (int) SpUtils.get(context, "id", -1)));
    }

    private void go2MyFans() {
        startActivity(new Intent(context, MyFansActivity.class).putExtra("uid", (int) SpUtils.get(context, "id", -1)));
    }

    /**
     * Called from the banner with the banner's id, which travels under the extra key "position".
     */
    private void inviteFriend(int position) {
        Intent intent = new Intent(context, BecomeMemberActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * 获取用户信息
     */
    private void getUserMsg() {
        // Reads the id saved under "id", so a logged-out user (-1) still sends a request with uid
        // -1.
        final int id = (int) SpUtils.get(context, "id", -1);
        BjOkHttpClient.getInstance().get("https://backend.example/api/User/getUserInfo?uid=" + id, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The whole body is read into a String here, because an OkHttp body can be read
                // only once and the handler needs the text later.
                String loginJson = response.body().string();
                //发送消息
                Message msg = handler.obtainMessage();
                msg.what = MSG_GET_USER_INFO_SUCCESS;
                msg.obj = loginJson;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                // No payload is sent; the handler only stops the spinner and shows a toast.
                handler.sendEmptyMessage(MSG_GET_USER_INFO_FAIL);
            }
        });
    }

    //用户信息变化时刷新
    @Subscribe
    public void userInfoChange(UserInfoChangeEvent event) {
        //刷新这个界面的数据，重新去请求
        getUserMsg();
    }

    /**
     * 解析用户数据
     */
    private void parseUserMsg(String loginJson) {
        try {
            JSONObject jsonObject = new JSONObject(loginJson);
            int resultCode = jsonObject.getInt("code");
            // A code other than 1 updates nothing and is not reported, but the handler still goes
            // on to load banners.
            if (resultCode == 1) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                Gson gson = new Gson();
                userMsgBean = gson.fromJson(dataObj.toString(), UserMsgBean.class);
                // updataPage fills in name, money, unique id and avatar; the level label is set on
                // the next line from the same bean.
                updataPage(userMsgBean);
                //更新顶部。
                tv_memberLv_mine.setText(userMsgBean.getLevelName());

                // These keys are the ones go2Login blanks on logout; getShare() must be present in
                // the payload for the share lines to work.
                SpUtils.put(context, "nickName", userMsgBean.getNickname());
                //分享内容的提醒
                SpUtils.put(context, "reminder", userMsgBean.getShare().getReminder());
                SpUtils.put(context, "sharetitle", userMsgBean.getShare().getSharetitle());
                SpUtils.put(context, "url", userMsgBean.getShare().getUrl());
                SpUtils.put(context, "desc", userMsgBean.getShare().getDesc());
                SpUtils.put(context, "unique_id", userMsgBean.getUnique_id());
                SpUtils.put(context, "levelName", userMsgBean.getLevelName());
                SpUtils.put(context, "avatar", userMsgBean.getAvatar());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is passed to the inherited dateErr; the handler then continues with
            // the banner request.
            dateErr(e);
        }
    }

    /**
     * 更新界面
     */
    private void updataPage(UserMsgBean userMsgBean) {
        String nickName = userMsgBean.getNickname();
        String avater = userMsgBean.getAvatar();
        String qiandai = userMsgBean.getMoney();

        tv_userName_mine.setText(nickName);
        // The wallet amount is set here from user info and set again by updataLeveData from the
        // later money reply, so the value that arrives last is the one shown.
        tv_packYuer_mount.setText(qiandai + "");
        tv_Unique_id.setText(userMsgBean.getUnique_id());
        try {
            // Exceptions from loading the avatar are caught so that a bad image cannot stop the
            // rest of the page from updating.
            imageLoader.displayImage(context, avater, userIcon_mine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBannerData() {
        // The request is started from a new worker thread; the reply still reaches the UI only
        // through the handler codes 2 and 3.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String requestData = "https://backend.example/api/index/advers?id=0";
                OkHttpUtils.doGet(requestData, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String dataJson = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = dataJson;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseBannerData(String dataJson) {
        // Clearing first keeps repeated refreshes from adding the same banners again.
        list_banner.clear();
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            int resultCode = jsonObject.getInt("code");
            if (resultCode == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Each array element becomes a BannerBean through Gson. A reply with code 1 but an
                // empty array leaves the list empty, and the carousel then hides.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        Gson gson = new Gson();
                        BannerBean bannerBean = gson.fromJson(object.toString(), BannerBean.class);
                        list_banner.add(bannerBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        if (list_banner.size() > 0) {
            banner_mine.setVisibility(View.VISIBLE);
            // Both branches hand over the current list; initBanner is what decides visibility
            // based on whether the list is empty.
            initBanner(banner_mine, list_banner);
        } else {
            banner_mine.setVisibility(View.VISIBLE);
            initBanner(banner_mine, list_banner);
        }
    }

    private void getLevelData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                // The id is read on the worker thread, at request time, so a login in the meantime
                // changes which user is queried.
                int userId = (int) SpUtils.get(context, "id", -1);
                RequestParams params = new RequestParams("uid", userId + "");
                list.add(params);
                OkHttpUtils.doGet("https://backend.example/api/user/getusermoney", list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Code 4 only stops the refresh as failed; balances and level icon keep
                        // their earlier values.
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonString = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = jsonString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseLevel(String loginJson) {
        try {
            JSONObject object = new JSONObject(loginJson);
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject data = object.getJSONObject("data");
                // getString throws if "money", "goldcoin" or "levelname" is missing, and the catch
                // below handles it; by then the handler has already marked the refresh successful.
                String ticket = data.getString("money");
                String goldcoin = data.getString("goldcoin");
                mUserLevelName = data.getString("levelname");
                // optInt gives 0 when "level_id" is missing or not numeric. Level 0 then loads
                // "diamonds_0" and leaves the level icon visible.
                int level = data.optInt("level_id");
                updataLeveData(ticket, goldcoin, mUserLevelName, level);

                // Saved so go2LevelActivity can decide later, without a request, whether to open
                // the level screen.
                SpUtils.put(context, "level", level);
                if (level == 5) {
                    //已经是最高会员
                    tv_level_icon.setVisibility(View.INVISIBLE);
                } else {
                    tv_level_icon.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    //会员升级后刷新
    @Subscribe
    public void UpgradeEvent(UpgradeEvent event) {
        //刷新这个界面的数据，重新去请求
        doRefresh();
    }

    private void updataLeveData(String ticket, String goldcount, String qulEnd, int level) {
        // Overwrites the wallet text set by updataPage, since this reply comes later in the chain.
        tv_packYuer_mount.setText(ticket + "");
        tv_coin_mount.setText(goldcount + "");
        // The drawable is looked up by name at runtime; for example, level 3 looks for
        // "diamonds_3" in this app's package.
        int resId = getResources().getIdentifier("diamonds_" + level, "drawable", getActivity().getPackageName());
        mIvDiaonds.setImageResource(resId);
        // Only an exact match with this label hides the permissions row; any other level name,
        // including an empty one, shows it.
        if (qulEnd.equals("普通会员")) {
            ll_managePower.setVisibility(View.GONE);
        } else {
            ll_managePower.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Replies that arrive after this point still reach the handler, where the isAdded check
        // drops them.
        super.onDestroy();
    }
}
