/*
 * Starts WeChat authorization from a button, then leaves the screen by one of two paths. A
 * LoginSuccessEvent opens MainActivity and finishes. The creation of a BindMobileActivity finishes
 * the screen through an application-wide lifecycle watcher. The watcher is registered in onCreate
 * and removed in onDestroy, so it acts only while this screen exists.
 */
package com.ky.youke.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ky.youke.MainActivity;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.event.LoginSuccessEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;

/**
 * 微信登录: sends a SendAuth request to WeChat, whose answer reaches WXEntryActivity. When that
 * login succeeds it posts LoginSuccessEvent, and this screen opens the main page. A new user is
 * sent on to BindMobileActivity instead, and this screen closes then, as that screen's back opens a
 * new one.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Sees every activity the app creates; of its callbacks, only onActivityCreated does anything.
     */
    private final Application.ActivityLifecycleCallbacks mBindWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // instanceof also matches subclasses of BindMobileActivity.
            if (activity instanceof BindMobileActivity) {
                finish();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        getApplication().registerActivityLifecycleCallbacks(mBindWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the Application would keep a reference to the finished screen and keep
        // calling into it.
        getApplication().unregisterActivityLifecycleCallbacks(mBindWatcher);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_wx_login) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks WeChat for the user's profile. The state string is returned
            // with WeChat's answer.
            req.scope = "snsapi_userinfo";
            req.state = "youke_login";
            // sendReq returns false when the request cannot be handed to WeChat, and that case is
            // reported as WeChat not being installed.
            if (!App.WXAPI.sendReq(req)) {
                showToast("请先安装微信");
            }
        }
    }

    @Subscribe
    public void loginSuccess(LoginSuccessEvent event) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
