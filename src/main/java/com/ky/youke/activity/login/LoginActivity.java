package com.ky.youke.activity.login;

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
 * login succeeds it posts LoginSuccessEvent, and this screen opens the main page.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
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
            req.scope = "snsapi_userinfo";
            req.state = "youke_login";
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
