/*
 * Receives WeChat SDK callbacks and ends each one by finishing the activity. Payment results show
 * a toast, post a CheckIsPayEvent and close. A successful login response carries an auth code,
 * which is posted to the server. The reply is parsed, and the profile fields are stored through
 * SpUtils. The outcome is then sent as a message to the handler, which posts a LoginSuccessEvent
 * or opens the phone-binding screen, and then finishes. Failed or cancelled responses and share
 * results just log and close.
 */
package com.ky.youke.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ky.youke.activity.login.BindMobileActivity;
import com.ky.youke.event.CheckIsPayEvent;
import com.ky.youke.event.LoginSuccessEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private Context context = this;
    private OkHttpClient client = new OkHttpClient();
    private String TAG = "WXEntryActivity";
    /**
     * Message codes sent to handler; every branch that handles them ends with finish().
     */
    private final int GOTO_BIND_PHONE_NUM = 100;
    private final int GOTO_MAIN_ACTIVITY = 101;
    private final int WX_AUTH_FAIL = 102;
    private final int AUTH_FAIL = 103;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GOTO_MAIN_ACTIVITY:
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    finish();
                    break;
                case GOTO_BIND_PHONE_NUM:
                    go2BindMobile();
                    finish();
                    break;
                case WX_AUTH_FAIL:
                    ToastUtil.showToast_S(context, "微信授权登录失败，检查网络连接");
                    finish();
                    break;
                case AUTH_FAIL:
                    ToastUtil.showToast_S(context, "认证失败");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the SDK result from the launching intent and calls onReq or onResp on
        // this instance; without it no callback arrives.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Payment results are handled first and return early, so they never reach the login and
        // share switch. errCode 0 means success, -1 failure and -2 cancel. Any other code shows no
        // toast, but the event is still posted with false.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            Log.d(TAG, "onPayFinish,errCode=" + baseResp.errCode);
            if(baseResp.errCode==0){
                Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
            }else if(baseResp.errCode==-1){
                Toast.makeText(context,"支付失败，请重试",Toast.LENGTH_SHORT).show();
            }else if(baseResp.errCode==-2){
                Toast.makeText(context,"已取消",Toast.LENGTH_SHORT).show();
            }
            EventBus.getDefault().post(new CheckIsPayEvent(baseResp.errCode == 0));
            finish();
            return;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:

                SendAuth.Resp resp;
                String shareImg = baseResp.transaction;
                // No transaction means this is the response to a login (auth) request
                if (shareImg == null) {
                    // The cast relies on this null-transaction branch being the login response.
                    resp = (SendAuth.Resp) baseResp;
                    String code = resp.code;
                    Log.e(TAG, "onResp: auth code received");
                    // The activity stays open here; it closes only when a handler message arrives
                    // or parsing fails.
                    weixinLogin(code);
                } else if (shareImg.equals("shareImg")) {

                    finish();
                } else if (shareImg.equals("share_Url")) {

                    finish();
                } else if (shareImg.equals("video")) {

                    finish();
                } else if (shareImg.equals("text")) {

                    finish();
                } else if (shareImg.equals("invite")) {

                    finish();
                }

                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:

                Log.e(TAG, "onResp: ERR_USER_CANCEL---2");
                finish();
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                Log.e(TAG, "onResp: ERR_AUTH_DENIED---4");
                finish();
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:

                Log.e(TAG, "onResp: ERR_UNSUPPORT---5");
                finish();
                break;

            default:
                Log.e(TAG, "onResp: unknow--");
                finish();
                break;

        }

    }

    /**
     * Exchanges the auth code for account data. A network failure maps to WX_AUTH_FAIL, and a
     * received response is passed to parseWeixinLogin.
     */
    private void weixinLogin(String code) {
        Log.e(TAG, "weixinLogin: 微信授权");
        BjOkHttpClient instance = BjOkHttpClient.getInstance();

        Map<String, String> param = new HashMap<>();
        param.put("code", code);
        instance.post("https://api.example/api/user/appLogin", param, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The response body can be read only once, so the string is captured here.
                String respStr = response.body().string();
                parseWeixinLogin(respStr);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(WX_AUTH_FAIL);
            }
        });

    }

    /**
     * Expects {"code":1,"msg":...,"data":{...}}. Any other code sends AUTH_FAIL. Malformed JSON,
     * or a missing code, msg or data key, throws JSONException and closes the activity without a
     * message.
     */
    private void parseWeixinLogin(String respStr) {


        try {
            JSONObject jsonObject = new JSONObject(respStr);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 1) {

                JSONObject dataJson = jsonObject.getJSONObject("data");
                // optString returns "" for an absent key, so a missing phone counts as unbound.
                String mobile = dataJson.optString("phone");

                SpUtils.put(context, "nickName", dataJson.optString("nickName"));
                SpUtils.put(context, "avatar", dataJson.optString("avatar"));
                SpUtils.put(context, "email", dataJson.optString("email"));

                SpUtils.put(context, "sex", dataJson.optString("sex"));

                SpUtils.put(context, "address", dataJson.optString("address"));
                SpUtils.put(context, "birthtime", dataJson.optString("birthtime"));
                // optInt stores 0 when id is absent or not numeric.
                SpUtils.put(context, "id", dataJson.optInt("id"));
                SpUtils.put(context, "phone", mobile);
                // An empty phone sends the user to bind a mobile number; otherwise login is
                // complete.
                if (TextUtils.isEmpty(mobile)) {

                    handler.sendEmptyMessage(GOTO_BIND_PHONE_NUM);
                } else {
                    handler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
                }
            } else {
                handler.sendEmptyMessage(AUTH_FAIL);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            finish();
        }

    }

    /**
     * The handler finishes right after this call, so the bind screen replaces this activity in the
     * back stack.
     */
    private void go2BindMobile() {
        Intent intent = new Intent(context, BindMobileActivity.class);
        startActivity(intent);
    }

}
