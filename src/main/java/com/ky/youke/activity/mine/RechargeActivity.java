/*
 * Lets the user choose or type a recharge amount and a payment channel, confirm it in a dialog,
 * and then start a WeChat or Alipay payment. The amount is kept as text in checkMoney, set either
 * by a preset button through setChecked or by the text field's watcher. The channel is kept in
 * mType, set by setPayCheck. Tapping the recharge button runs getAllData, which opens a
 * WarningDialog, and its doSure callback hands the amount to doRecharge to post a pre-recharge
 * request on a background thread. Network and Alipay results come back through handler on the main
 * thread, where parseRecharge turns the server's data into a payment call.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.alipay.Alipay;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.dialog.WarningDialog;
import com.ky.youke.listener.WarningListener;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements WarningListener{

    private Context context = this;

    private TitleBar titleBar;
    private TextView tv_recharge_10, tv_recharge_30, tv_recharge_50, tv_recharge_100, tv_recharge_150, tv_recharge_200,
            tv_recharge_300, tv_recharge_500;
    private TextView tv_rechargeNow;
    private EditText et_recharge;

    private LinearLayout ll_payType_wechate, ll_payType_yuer;
    private ImageView img_payType_wechate, img_payType_yuer;

    /**
     * Amount as text, "0" until the user picks or types one. Because it holds raw typed text, it
     * may not be numeric, and getAllData parses it defensively.
     */
    private String checkMoney = "0";

    private boolean flag = true;

    // 支付方式,1=微信,其他=支付宝
    private int mType = 2;

    /**
     * Created while the activity is constructed, so it delivers messages on the main thread. what
     * 0 is a network failure, 1 carries the response body string from doRecharge, and 3 carries
     * the Alipay result map posted from parseRecharge.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("充值失败");
                    break;
                case 1:
                    // The body is read on the OkHttp thread and parsed here, so parseRecharge can
                    // show toasts and start payment on the main thread.
                    String data = (String) msg.obj;
                    parseRecharge(data);
                    break;
                case 3:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (HashMap<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    // Only a resultStatus of "9000" counts as success and closes the screen. Any
                    // other status shows a failure toast and leaves the user here to retry.
                    if (resultStatus.equals("9000")) {
                        ToastUtil.showToast_L(RechargeActivity.this, "充值成功");
                        finish();
                    } else {
                        ToastUtil.showToast_L(RechargeActivity.this, "充值失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge);
        initView();
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = (TitleBar) findViewById(R.id.tb_recharge);
        tv_recharge_10 = (TextView) findViewById(R.id.tv_recharge_10);
        tv_recharge_30 = (TextView) findViewById(R.id.tv_recharge_30);
        tv_recharge_50 = (TextView) findViewById(R.id.tv_recharge_50);
        tv_recharge_100 = (TextView) findViewById(R.id.tv_recharge_100);
        tv_recharge_150 = (TextView) findViewById(R.id.tv_recharge_150);
        tv_recharge_200 = (TextView) findViewById(R.id.tv_recharge_200);
        tv_recharge_300 = (TextView) findViewById(R.id.tv_recharge_300);
        tv_recharge_500 = (TextView) findViewById(R.id.tv_recharge_500);

        et_recharge = (EditText) findViewById(R.id.et_recharge);
        tv_rechargeNow = (TextView) findViewById(R.id.tv_rechargeNow);
        ll_payType_wechate = (LinearLayout) findViewById(R.id.ll_payType_wechate);
        img_payType_wechate = (ImageView) findViewById(R.id.img_payType_wechate);
        ll_payType_yuer = (LinearLayout) findViewById(R.id.ll_payType_yuer);
        img_payType_yuer = (ImageView) findViewById(R.id.img_payType_yuer);

        // The pay-type rows, the preset buttons and the recharge button all route to this
        // activity's onClick, which switches on the view id.
        ll_payType_wechate.setOnClickListener(this);
        ll_payType_yuer.setOnClickListener(this);

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });

        tv_recharge_10.setOnClickListener(this);
        tv_recharge_30.setOnClickListener(this);
        tv_recharge_50.setOnClickListener(this);
        tv_recharge_100.setOnClickListener(this);
        tv_recharge_150.setOnClickListener(this);
        tv_recharge_200.setOnClickListener(this);
        tv_recharge_300.setOnClickListener(this);
        tv_recharge_500.setOnClickListener(this);
        tv_rechargeNow.setOnClickListener(this);

        et_recharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the preset highlight and replaces checkMoney with the raw text,
                // so the most recent action wins. Tapping 50 and then typing "25" sends 25, while
                // typing "25" and then tapping 50 sends 50 with "25" still visible in the field.
                cleanStatus();
                checkMoney = s.toString();
            }
        });
    }

    /**
     * 设置充值方式的选择
     *
     * @param flag
     *            充值的方式
     */
    private void setPayCheck(int flag) {
        // 清除所有选择状态
        cleanCheck();
        // mType is later sent as the "type" request field, and parseRecharge also reads it to pick
        // WeChat (1) or Alipay (any other value). Only 1 and 2 show a check mark; other values
        // leave both marks hidden.
        mType = flag;
        switch (flag) {
            case 1:
                img_payType_wechate.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_payType_yuer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 清除选择框
     */
    private void cleanCheck() {
        img_payType_wechate.setVisibility(View.GONE);
        img_payType_yuer.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Preset buttons map to fixed amounts, and tv_rechargeNow starts validation and
        // confirmation rather than paying directly.
        switch (v.getId()) {
            case R.id.ll_payType_wechate:
                setPayCheck(1);
                break;
            case R.id.ll_payType_yuer:
                setPayCheck(2);
                break;
            case R.id.tv_rechargeNow:
                getAllData();
                break;
            case R.id.tv_recharge_10:
                setChecked(10);
                break;
            case R.id.tv_recharge_30:
                setChecked(30);
                break;
            case R.id.tv_recharge_50:
                setChecked(50);
                break;
            case R.id.tv_recharge_100:
                setChecked(100);
                break;
            case R.id.tv_recharge_150:
                setChecked(150);
                break;
            case R.id.tv_recharge_200:
                setChecked(200);
                break;
            case R.id.tv_recharge_300:
                setChecked(300);
                break;
            case R.id.tv_recharge_500:
                setChecked(500);
                break;
            default:
                break;
        }
    }

    /**
     * 清除所有TextView的属性
     */
    private void cleanStatus() {
        // Resets all eight preset buttons to the unselected background and dark text. It runs
        // before a preset is highlighted and on every text edit.
        tv_recharge_10.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_10.setTextColor(Color.parseColor("#333333"));
        tv_recharge_30.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_30.setTextColor(Color.parseColor("#333333"));
        tv_recharge_50.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_50.setTextColor(Color.parseColor("#333333"));
        tv_recharge_100.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_100.setTextColor(Color.parseColor("#333333"));
        tv_recharge_150.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_150.setTextColor(Color.parseColor("#333333"));
        tv_recharge_200.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_200.setTextColor(Color.parseColor("#333333"));
        tv_recharge_300.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_300.setTextColor(Color.parseColor("#333333"));
        tv_recharge_500.setBackgroundResource(R.drawable.bg_recharge_unselect);
        tv_recharge_500.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 设置被选中的属性
     */
    private void setChecked(int money) {
        // Clearing first keeps at most one preset highlighted. An amount not in the switch leaves
        // every button cleared and checkMoney unchanged.
        cleanStatus();
        switch (money) {
            case 10:
                tv_recharge_10.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_10.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "10";
                break;
            case 30:
                tv_recharge_30.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_30.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "30";
                break;
            case 50:
                tv_recharge_50.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_50.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "50";
                break;
            case 100:
                tv_recharge_100.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_100.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "100";
                break;
            case 150:
                tv_recharge_150.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_150.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "150";
                break;
            case 200:
                tv_recharge_200.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_200.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "200";
                break;
            case 300:
                tv_recharge_300.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_300.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "300";
                break;
            case 500:
                tv_recharge_500.setBackgroundResource(R.drawable.bg_recharge_select);
                tv_recharge_500.setTextColor(Color.parseColor("#FFFFFF"));
                checkMoney = "500";
                break;
        }

    }

    /**
     * 数据检查
     */
    private void getAllData() {
        int tempMoney = 0;
        try {
            // Empty text, decimals such as "10.5" and non-digit input all throw here, leaving
            // tempMoney at 0, so the user gets the enter-amount toast instead of a dialog.
            tempMoney = Integer.parseInt(checkMoney);
        } catch (Exception e) {
        }
        if (mType == -1) {
            showToast("请选择充值方式");
        }
        // Only positive whole amounts go on to confirmation. For example, "50" opens the dialog
        // with "50", while "0" or "-5" shows the prompt toast.
        if (tempMoney > 0) {
            showWarnRecharge("" + tempMoney);
        } else {
            showToast("请输入充值金额/选择充值金额");
        }
    }

    /**
     * 确认充值的弹窗
     *
     * @param money
     */
    private void showWarnRecharge(String money) {
        // This activity is the dialog's WarningListener, and doSure below treats the string it
        // receives as the amount to charge.
        WarningDialog warningDialog = new WarningDialog("充值", "确定充值" + money + "元？", money, this);
        // commitAllowingStateLoss adds the dialog even if the activity state has already been
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().add(warningDialog, "WarningDialog").commitAllowingStateLoss();
    }

    /**
     * 执行充值
     */
    private void doRecharge(String total_money) {
        // Runs the request off the main thread. The uid comes from SpUtils with -1 as its default,
        // and mType is read when the thread runs, so it reflects the channel chosen at
        // confirmation time.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int mUid = (Integer) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", "" + mUid));
                params.add(new RequestParams("state", "1"));
                params.add(new RequestParams("total_money", "" + total_money));
                params.add(new RequestParams("type", "" + mType));
                params.add(new RequestParams("level_id", "1"));
                // OkHttp invokes these callbacks off the main thread, so results are posted to
                // handler rather than touching views here.
                OkHttpUtils.doPost("https://service.example" + Constant.POST_PRE_RECHARGE, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * 解析数据(签名信息)
     *
     * @param data
     */
    private void parseRecharge(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "code" throws and reaches dateErr. Code 1 means the order was created, and
            // any other code shows the server's msg as a toast.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 1) {
                // For WeChat, "data" must be an object whose signed fields are copied into a
                // PayReq and sent through App.WXAPI. This screen does not receive that payment's
                // outcome.
                if (mType == 1) {// 微信
                    JSONObject subObject = jsonObject.getJSONObject("data");
                    PayReq request = new PayReq();
                    request.appId = subObject.optString("appid");
                    request.partnerId = subObject.optString("partnerid");
                    request.prepayId = subObject.optString("prepayid");
                    request.packageValue = subObject.optString("package");
                    request.nonceStr = subObject.optString("noncestr");
                    request.timeStamp = subObject.optString("timestamp");
                    request.sign = subObject.optString("sign");
                    App.WXAPI.sendReq(request);
                } else {// 支付宝
                    // For Alipay, "data" is passed as a string to Alipay.go2Pay, and the listener
                    // posts the result map as what 3 so it is handled by handler on the main
                    // thread.
                    Alipay.go2Pay(this, jsonObject.optString("data"), new Alipay.OnAlipayListener() {
                        @Override
                        public void payResult(Map<String, String> mapResult) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = mapResult;
                            handler.sendMessage(msg);
                        }
                    });
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    @Override
    public void doSure(String type) {
        // The string from the confirmation dialog becomes total_money for the request.
        doRecharge(type);
    }

    @Override
    public void doCancle() {

    }
}
