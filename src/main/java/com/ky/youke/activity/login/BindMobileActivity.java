/*
 * Screen where a signed-in user binds a phone number: one tap requests an SMS code for the typed
 * number, another sends the number with the code, and the title bar's left action logs out to the
 * login screen. Both requests go through BjOkHttpClient with the stored user id. Their callbacks
 * only turn each reply into a Message for mHandler, so every view change happens on the handler's
 * thread. A successful bind stores the phone and moves on to MainActivity.
 */
package com.ky.youke.activity.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.MainActivity;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.custom.CodeCountDownView;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity {

    private EditText mEt_phoneNum, mEt_code;

    private Button mBtn_confirm;

    private TextView mTv_code;

    private CodeCountDownView mCodeCountDownView;

    private TitleBar mTitleBar;

    /**
     * Codes shared by the network callbacks and mHandler: 100 and 101 come from getCode, 103 and
     * 104 from bindPhone.
     */
    private final int MSG_CODE_SUCCESS = 100;
    private final int MSG_CODE_FAIL = 101;
    private final int MSG_BIND_SUCCESS = 103;
    private final int MSG_BIND_FAIL = 104;

    /**
     * Built while the activity is constructed, so it handles messages on the main looper, where
     * views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_CODE_SUCCESS) {     //短信验证码获取结果
                // A delivered reply is not yet a success; parseCodeData checks its code.
                String msg2 = (String) msg.obj;
                parseCodeData(msg2);
            } else if (msg.what == MSG_CODE_FAIL) {

                // Transport failure: re-enable the code button so the user can ask again.
                mTv_code.setEnabled(true);
                Toast.makeText(BindMobileActivity.this, getString(R.string.login_bing_mobile_send_code_fail), Toast.LENGTH_SHORT).show();

            } else if (msg.what == MSG_BIND_SUCCESS) {
                bindSuccess();
            } else if (msg.what == MSG_BIND_FAIL) {
                Toast.makeText(BindMobileActivity.this, getString(R.string.login_bing_mobile_fail), Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_mobile);

        setStatusBarColor(this, R.color.user_detail_back);

        initView();

    }

    @Override
    public void initView() {

        mTitleBar = (TitleBar) findViewById(R.id.tb_title);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                go2Login();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });

        mEt_phoneNum = (EditText) findViewById(R.id.et_phone_num);

        mEt_code = (EditText) findViewById(R.id.login_bing_mobile_input_phone_code);

        mBtn_confirm = (Button) findViewById(R.id.btn_confirm);
        mBtn_confirm.setOnClickListener(this);

        mTv_code = (TextView) findViewById(R.id.tv_code);
        mTv_code.setOnClickListener(this);

    }

    /**
     * Logs out locally: blanks the stored profile strings and resets id and level to -1, the same
     * default the uid reads in this screen use for no user. It then opens LoginActivity and
     * finishes, so Back does not return here.
     */
    private void go2Login() {

        SpUtils.put(this, "nickName", "");
        SpUtils.put(this, "userName", "");
        SpUtils.put(this, "avatar", "");
        SpUtils.put(this, "email", "");
        SpUtils.put(this, "sex", "");
        SpUtils.put(this, "address", "");
        SpUtils.put(this, "birthtime", "");
        SpUtils.put(this, "id", -1);
        SpUtils.put(this, "phone", "");
        SpUtils.put(this, "levelName", "");
        SpUtils.put(this, "level", -1);
        SpUtils.put(this, "reminder", "");
        SpUtils.put(this, "sharetitle", "");
        SpUtils.put(this, "desc", "");
        SpUtils.put(this, "url", "");

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {


        // The confirm button and the code text both route here from initView; the view id picks
        // the action.
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            bindPhone();

        } else if (id == R.id.tv_code) {
            getCode();

        }


    }

    private void getCode() {
        String phoneNum = mEt_phoneNum.getText().toString();

        // An empty number stops before any request and before the button is disabled.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays disabled until a reply or failure arrives, so repeated taps send no extra requests
        // in the meantime.
        mTv_code.setEnabled(false);

        // 60,000 ms in total with a 1,000 ms step, i.e. sixty one-second steps, tied to the code
        // text.
        mCodeCountDownView = new CodeCountDownView(1000 * 60, 1000, mTv_code);

        BjOkHttpClient okHttpClient = BjOkHttpClient.getInstance();

        Map<String, String> params = new HashMap<>();

        int uid = (int) SpUtils.get(this, "id", -1);

        // Form fields are type 1, the typed mobile and the stored uid, which is -1 when none is
        // stored.
        params.put("type", "1");
        params.put("mobile", phoneNum);
        params.put("uid", "" + uid);

        okHttpClient.post("https://app.example/api/user/sendSms", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                Message msg = Message.obtain();
                // The body is read on the callback thread, and only the string is handed to the
                // handler.
                msg.obj = response.body().string();
                msg.what = MSG_CODE_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_CODE_FAIL);
            }
        });


    }

    private void bindPhone() {
        String phoneNum = mEt_phoneNum.getText().toString();

        // Both fields must be non-empty; each check shows its own toast and returns before any
        // request.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        String code = mEt_code.getText().toString();

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        BjOkHttpClient bjOkHttpClient = BjOkHttpClient.getInstance();

        Map<String, String> params = new HashMap<>();

        int uid = (int) SpUtils.get(this, "id", -1);

        params.put("code", code);
        params.put("uid", "" + uid);
        params.put("mobile", phoneNum);
        bjOkHttpClient.post("https://app.example/api/user/userBPhone", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {

                int code;
                try {
                    // Only code 1 counts as bound: unparseable JSON falls to 0, and optInt gives 0
                    // when code is missing. So {"code":1} sends 103, while {"code":0} or a
                    // non-JSON body sends 104.
                    code = new JSONObject(response.body().string()).optInt("code");
                } catch (JSONException e) {
                    code = 0;
                }
                mHandler.sendEmptyMessage(code == 1 ? MSG_BIND_SUCCESS : MSG_BIND_FAIL);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_BIND_FAIL);

            }
        });

    }

    private void bindSuccess() {
        // Stores what the phone field holds when the message is handled, then replaces this screen
        // with MainActivity.
        SpUtils.put(this, "phone", mEt_phoneNum.getText().toString());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    private void parseCodeData(String msg2) {

        try {
            JSONObject jp = new JSONObject(msg2);
            // Code 1 shows the success string and any other code shows the server's msg text;
            // either way the code button works again.
            int code = jp.optInt("code");
            String msg = jp.optString("msg");
            if (code == 1) {
                mTv_code.setEnabled(true);
                Toast.makeText(this, getString(R.string.login_bing_mobile_send_code_success), Toast.LENGTH_SHORT).show();
            } else {
                mTv_code.setEnabled(true);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Malformed reply: log it and show the generic send-failure toast.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.login_bing_mobile_send_code_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * On API 21 and up the bar is colored directly, which needs the translucent flag cleared and
     * system bar background drawing on. API 19 and 20 make the bar translucent and let
     * SystemBarTintManager paint the color under it; below 19 nothing changes.
     */
    public void setStatusBarColor(Activity activity, int statusColor) {
        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        } else if (Build.VERSION.SDK_INT >= 19) {
            // 开启沉浸式布局
            transparencyBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(statusColor);
        }
    }

    @TargetApi(19)
    private void transparencyBar(boolean translucent) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Sets or clears only the translucent-status bit and keeps the other flags; setAttributes
        // applies the change.
        if (translucent) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(winParams);
    }

}
