/*
 * Base fragment that subclasses extend for shared screen behaviour: black status and navigation
 * bars through ImmersionBar, access-token storage in SpUtils under the key "access_token", and
 * setup of refresh layouts, banners, loading dialogs, toasts and logs. It ties into EventBus:
 * initView registers the fragment and onDestroy unregisters it. In between, a LoginSuccessEvent
 * reads the stored token and passes it to doRefresh(String), and a LogoutEvent calls doLogout.
 * Both hooks are empty here, so subclasses override them. The Activity captured in onAttach is the
 * context used by the event handler and the ad launcher.
 */
package com.ky.youke.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.SimpleImmersionFragment;
import com.ky.youke.R;
import com.ky.youke.activity.mine.PlayAdActivity;
import com.ky.youke.bean.base.BannerBean;
import com.ky.youke.event.LoginSuccessEvent;
import com.ky.youke.event.LogoutEvent;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.LogUtil;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends SimpleImmersionFragment implements View.OnClickListener {
    /**
     * Set only by the onAttach(Activity) overload; loginSucceed and go2AdPlay read it.
     */
    private Context context;
    public static String TAG = "TAG";

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)//状态栏颜色，不写默认透明色
                .barColor(R.color.black)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.black)//修改flyme OS状态栏字体颜色
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true) //解决软键盘与底部输入框冲突问题
                .init();
    }


    @Override
    public void onClick(@NonNull View view) {

    }

    public void initView(View view) {
        // Registration happens here and not in a lifecycle callback, so a subclass must call
        // initView to receive login and logout events.
        EventBus.getDefault().register(this);
    }

    public void saveAccessToken(Context context, String access_token) {
        // The "" prefix turns a null token into the text "null" instead of storing null.
        SpUtils.put(context, "access_token", "" + access_token);
    }

    /*更新或是登录*/
    public void doRefresh(String token) {

    }

    public void doRefresh() {

    }

    /*登出*/
    public void doLogout() {

    }


    public String getAccessToken(Context context) {
        // Returns "" when nothing is stored, because that is the default passed to SpUtils.
        return (String) SpUtils.get(context, "access_token", "");
    }

    public void removeAccessToken(Context context) {
        SpUtils.remove(context, "access_token");
    }


    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context context) {//初始刷新
        // At a drag rate of 0.3 the content moves less than the finger. The header and footer get
        // a fixed height of 60 and the classic header and footer views.
        smartRefreshLayout.setDragRate(0.3f);
        smartRefreshLayout.setHeaderHeight(60);
        smartRefreshLayout.setFooterHeight(60);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
    }

    public void initBanner(Banner banner, List<BannerBean> bannerBanner) {//初始化banner
        List<String> urlArrays = new ArrayList<>();
        // Takes one image URL per bean from getAdvers, in list order; three beans give three
        // slides.
        for (int i = 0; i < bannerBanner.size(); i++) {
            urlArrays.add(bannerBanner.get(i).getAdvers());
        }
        // An empty list only hides the banner; the loader, images, autoplay and start are still
        // applied. Each slide stays 10000 ms, that is ten seconds.
        if (urlArrays.size() > 0) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片网址或地址的集合
        banner.setImages(urlArrays);
        //设置轮播的动画效果，内含多种特效，可点击查看
        banner.setBannerAnimation(Transformer.Default);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(10000);
        //不显示指示器
        banner.setBannerStyle(0);
        // The click body is empty, so tapping a slide does nothing here; go2AdPlay is not called
        // from the banner.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        //开始调用的方法， 只要初始化一次就好
        banner.start();

    }

    public void showToast(Context context, String msg) {
        // As in saveAccessToken, a null msg is shown as the text "null".
        ToastUtil.showToast_S(context, "" + msg);
    }

    public void sLog(String msg) {
        LogUtil.logE(msg);
    }

    public void dateErr(Exception e) {
        // Logs the fixed error text first, then the exception's toString on a second line.
        sLog("数据异常");
        sLog(e.toString());
    }

    public void dateErr() {
        sLog("数据异常");
    }

    public void go2Login(Context context) {
    }

    public ZLoadingDialog initLoading(Context base, String hint, Z_TYPE Z_type) {
        // Builds and configures the dialog but does not show it; the caller must call show and
        // dismiss. A touch outside the dialog does not cancel it.
        ZLoadingDialog loadingDialog = new ZLoadingDialog(base);
        loadingDialog.setLoadingBuilder(Z_type)
                .setLoadingColor(Color.GRAY)
                .setHintText(hint)
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(1)
                .setDialogBackgroundColor(Color.parseColor("#CC111111"));
        return loadingDialog;
    }

    @Subscribe
    public void loginSucceed(LoginSuccessEvent loginSuccessEvent) {
        // The event carries nothing that is used. The token comes from storage, read through the
        // Activity context from onAttach, and goes to the doRefresh(String) hook.
        String access_token = (String) SpUtils.get(context, "access_token", "");
        doRefresh(access_token);
    }

    @Subscribe
    public void logoutSucceed(LogoutEvent logoutEvent) {
        doLogout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    public void go2AdPlay(int position) {
        // Opens PlayAdActivity and passes the slide index as the int extra "position".
        Intent intent = new Intent(context, PlayAdActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void doLoadMore() {

    }


    // 不保存状态
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
