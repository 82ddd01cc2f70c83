package com.ky.youke.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ky.youke.utils.LogUtil;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base for the app's activities. Subclasses override the empty hooks initView, doRefresh and
 * doLoadMore, and call initView themselves from onCreate.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses with @Subscribe methods never register themselves, so it happens here.
        // EventBus rejects a subscriber without such methods, hence the check.
        if (hasSubscribeMethod()) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscribeMethod() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    public void initView() {

    }

    @Override
    public void onClick(View v) {

    }

    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context context) {//初始刷新
        smartRefreshLayout.setDragRate(0.3f);
        smartRefreshLayout.setHeaderHeight(60);
        smartRefreshLayout.setFooterHeight(60);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
    }

    /*刷新*/
    public void doRefresh() {

    }

    /*加载更多*/
    public void doLoadMore() {

    }

    /**
     * JavaScript is on: pages call back into the app through addJavascriptInterface.
     */
    public void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    public void showToast(String msg) {
        ToastUtil.showToast_S(this, "" + msg);
    }

    public void sLog(String msg) {
        LogUtil.logE(msg);
    }

    public void dateErr(Exception e) {
        sLog("数据异常");
        sLog(e.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
