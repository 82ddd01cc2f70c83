/*
 * Shows a shop order's amount and lets the user pick one of five ways to pay, then runs that
 * payment. On start it reads the order id from the intent, requests the order detail and shows its
 * total; pull-to-refresh repeats that request. Tapping a payment row marks it, stores payType 1–5
 * and asks the server for the balance/coin split for that state. The pay button then starts a
 * WeChat prepay, an Alipay prepay, or, after a confirm dialog, a balance/coin payment. Every
 * network callback and the Alipay worker thread post a Message to the one handler, which parses
 * replies and updates views on the main thread.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.dialog.BuyConfirmDialog;
import com.ky.youke.dialog.ExperienceDialog;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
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

public class PayOrderActivity extends BaseActivity {

    /**
     * Kept so the anonymous callbacks and SpUtils calls can pass the activity as a Context without
     * qualifying this.
     */
    private Context context = this;

    private TitleBar titleBar;

    private SmartRefreshLayout refreshLayout;

    private int uid = -1;
    /**
     * Order serial number from the launching intent. It is sent as order_sn, as the id for the
     * order-detail and Alipay requests, and as the extra handed to the order-detail screen.
     */
    private String orderId = "";
    private int id = -1;
    /**
     * Selected payment method, -1 until a row is tapped. setCheck stores 1 WeChat, 2 balance, 3
     * coin, 4 balance plus coin and 5 Alipay. The same number goes to the server as state and is
     * matched against payment-split replies.
     */
    private int payType = -1;

    private TextView tv_payOrder_orderSn, tv_payOrder_amount, tv_pay_amount, tv_pay_payNow;
    private LinearLayout ll_payType_wechate, ll_payType_yuer, ll_payType_coin, ll_payType_yuerWithcoin, ll_payType_alipay;
    private ImageView img_payType_wechate, img_payType_yuer, img_payType_coin, img_payType_yuerWithcoin, img_payType_alipay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_order);

        // Read before initView, because initView shows it and at once requests the order detail
        // with it.
        orderId = getIntent().getStringExtra("orderId");

        initView();
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = findViewById(R.id.tb_payOrder);

        refreshLayout = findViewById(R.id.refresh_pay);
        initRefresh(refreshLayout, context);

        tv_payOrder_orderSn = findViewById(R.id.tv_payOrder_orderSn);
        tv_payOrder_amount = findViewById(R.id.tv_payOrder_amount);
        ll_payType_wechate = findViewById(R.id.ll_payType_wechate);
        img_payType_wechate = findViewById(R.id.img_payType_wechate);
        ll_payType_alipay = findViewById(R.id.ll_payType_alipay);
        img_payType_alipay = findViewById(R.id.img_payType_alipay);
        ll_payType_yuer = findViewById(R.id.ll_payType_yuer);
        img_payType_yuer = findViewById(R.id.img_payType_yuer);
        ll_payType_coin = findViewById(R.id.ll_payType_coin);
        img_payType_coin = findViewById(R.id.img_payType_coin);
        ll_payType_yuerWithcoin = findViewById(R.id.ll_payType_yuerWithcoin);
        img_payType_yuerWithcoin = findViewById(R.id.img_payType_yuerWithcoin);
        tv_pay_amount = findViewById(R.id.tv_pay_amount);
        tv_pay_payNow = findViewById(R.id.tv_pay_payNow);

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

        ll_payType_wechate.setOnClickListener(this);
        ll_payType_yuer.setOnClickListener(this);
        ll_payType_coin.setOnClickListener(this);
        ll_payType_yuerWithcoin.setOnClickListener(this);
        ll_payType_alipay.setOnClickListener(this);
        tv_pay_payNow.setOnClickListener(this);

        tv_payOrder_orderSn.setText(orderId);

        // First load of the order detail. Its reply arrives on the handler as message 1, or 0 on
        // failure, and fills total.
        getOrderDetail(orderId);

    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        // With load-more turned off the layout only reports pull-to-refresh, which reloads the
        // order detail through doRefresh.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(refreshLay -> {
            doRefresh();
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        // Handler cases 0 and 1 both call finishRefresh, so the pull animation ends whether this
        // request fails or succeeds.
        getOrderDetail(orderId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Row taps pass an index 0–4 to setCheck, which stores index+1 as payType; the pay button
        // then dispatches on payType.
        switch (v.getId()) {
            case R.id.ll_payType_wechate:
                setCheck(0);
                break;
            case R.id.ll_payType_yuer:
                setCheck(1);
                break;
            case R.id.ll_payType_coin:
                setCheck(2);
                break;
            case R.id.ll_payType_yuerWithcoin:
                setCheck(3);
                break;
            case R.id.ll_payType_alipay:
                setCheck(4);
                break;
            case R.id.tv_pay_payNow:
                // Example: tapping the balance row gives setCheck(1) and payType 2, so this opens
                // the confirm dialog, and confirming runs yuePay with state 2. WeChat (1) and
                // Alipay (5) go straight to their prepay requests without the dialog.
                if (payType == -1) {
                    showToast("请选择支付方式");
                } else if (payType == 1) {
                    prePay("1");
                } else if (payType == 2) {
                    showConfirDialog();
                } else if (payType == 3) {
                    showConfirDialog();
                } else if (payType == 4) {
                    showConfirDialog();
                } else if (payType == 5) {
                    preAliPay();
                }
                break;
        }
    }

    /**
     * Used for payType 2, 3 and 4. Confirming runs yuePay, which sends the payType current at that
     * moment as state.
     */
    private void showConfirDialog() {
        BuyConfirmDialog dialog = new BuyConfirmDialog(this);
        dialog.setListener(new ExperienceDialog.IExperienceDialogListener() {
            @Override
            public void dialogClick() {
                yuePay();
            }
        });
        dialog.show();

        dialog.setText("确认支付？");
        dialog.setBtnText("确认");
    }

    /**
     * Asks the server how the order would be split between balance and coins for the given state.
     * The state is copied into arg1 so the handler can drop a reply whose state no longer equals
     * payType, for example when another row was tapped while the request was in flight.
     */
    private void getPaymentsType(int state) {
        BjOkHttpClient instance = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // uid is read from shared preferences on each call and is -1 when no "id" is stored.
        int uid = (int) SpUtils.get(context, "id", -1);
        params.put("order_sn", orderId);
        params.put("state", state + "");
        params.put("uid", uid + "");
        instance.post("https://shop.example" + Constant.POST_PAYMENT_TYPE, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Runs on the HTTP client's thread. The body is read here and only the string is
                // handed to the main-thread handler.
                String result = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_PAYMENT_SUCCESS;
                message.arg1 = state;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_PAYMENT_FAIL);
            }
        });
    }

    /**
     * Code 1 means success: data.balance and data.goldcoin are read, with optInt giving 0 when a
     * field is absent, and then shown. Any other code shows the server msg. A parse error is only
     * logged, and the amount label keeps its last text.
     */
    private void parsePaymentData(String result) {
        try {
            JSONObject amountObj = new JSONObject(result);
            int code = amountObj.optInt("code");
            if (code == 1) {
                JSONObject dataObj = amountObj.optJSONObject("data");
                int balance = dataObj.optInt("balance");
                int goldcoin = dataObj.optInt("goldcoin");
                updatePayInfo(balance,goldcoin);
            } else {
                Toast.makeText(this, amountObj.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the amount label from the split. Balance 30 and goldcoin 20 give 余额￥30+金币20. Balance
     * 30 and goldcoin 0 give 余额￥30. Balance 0 and goldcoin 50 give 金币50, and 0 and 0 give 金币0.
     */
    private void updatePayInfo(int balance, int goldcoin) {
        String amount = "";
        if (balance > 0) {
            amount = "余额￥" + balance;
            if (goldcoin > 0) {
                amount += "+金币" + goldcoin;
            }
        } else {
            amount = "金币" + goldcoin;
        }

        tv_pay_amount.setText(amount);
    }

    /**
     * Balance/coin payment for payType 2, 3 or 4. The reply goes to parseYuePay through
     * MSG_YUE_PAY_SUCCESS.
     */
    private void yuePay() {
        BjOkHttpClient instance = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        int uid = (int) SpUtils.get(context, "id", -1);
        params.put("order_sn", orderId);
        params.put("state", payType + "");
        params.put("uid", uid + "");
        instance.post("https://shop.example" + Constant.POST_YUE_PAY, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String result = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_YUE_PAY_SUCCESS;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_YUE_PAY_FAIL);
            }
        });

    }

    /**
     * WeChat prepay. type is the payment code sent to the server, "1" from the pay button. The
     * reply is turned into a PayReq by parseWeChatPrePay.
     */
    private void prePay(String type) {
        BjOkHttpClient instance = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", orderId);
        params.put("type", type);
        instance.post("https://shop.example/api/pay/appPay", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String result = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_PREPAY_SUCCESS;
                message.arg1 = 1;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_PREPAY_FAIL);
            }
        });
    }

    /**
     * Alipay prepay: posts uid and the order serial as id. The reply holds the order string passed
     * to the Alipay SDK.
     */
    private void preAliPay() {
        BjOkHttpClient instance = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        int uid = (int) SpUtils.get(context, "id", -1);
        params.put("uid", uid + "");
        params.put("id", orderId + "");
        instance.post("https://shop.example/api/ali_pay2/pay", params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String result = response.body().string();
                // obtainMessage returns a message with arg1 0, which routes this reply to the
                // Alipay parser.
                Message message = handler.obtainMessage();
                message.what = MSG_PREPAY_SUCCESS;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_PREPAY_FAIL);
            }
        });
    }

    /**
     * Message ids for the handler. They stay apart from 0 and 1, which getOrderDetail uses for its
     * failure and success.
     */
    private final int MSG_PREPAY_SUCCESS = 100, MSG_PREPAY_FAIL = 101;
    private final int MSG_YUE_PAY_SUCCESS = 102, MSG_YUE_PAY_FAIL = 103;
    private final int MSG_PAYMENT_SUCCESS = 104, MSG_PAYMENT_FAIL = 105;
    private final int MSG_ALIPAY_SUCCESS = 106;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = "";
            switch (msg.what) {
                // order detail request failed
                case 0:
                    sLog("获取订单详情失败");
                    refreshLayout.finishRefresh(false);
                    break;
                // order detail request succeeded
                case 1:
                    refreshLayout.finishRefresh(true);

                    result = (String) msg.obj;
                    parseOrderDetail(result);
                    break;
                // Both prePay and preAliPay post this same message id. The parser is picked from
                // arg1, which prePay sets to 1 when the request was sent: arg1 1 goes to the
                // WeChat parser and anything else goes to the Alipay parser.
                case MSG_PREPAY_SUCCESS:
                    result = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        parseWeChatPrePay(result);
                    } else {
                        parseAlipayPrePay(result);
                    }
                    break;
                case MSG_ALIPAY_SUCCESS:
                    // The map comes from PayTask.payV2 in go2Alipay. A resultStatus of "9000" is
                    // Alipay's success status: it shows a toast and closes this screen. Any other
                    // status leaves the screen open.
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    if(map.get("resultStatus").equals("9000")){
                        ToastUtil.showToast_L(PayOrderActivity.this, "支付成功");
                        finish();
                    }else {
                        ToastUtil.showToast_L(PayOrderActivity.this, "支付失败");
                    }
                    break;
                case MSG_PREPAY_FAIL:
                    Toast.makeText(PayOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_YUE_PAY_SUCCESS:
                    result = (String) msg.obj;

                    parseYuePay(result);
                    break;
                case MSG_YUE_PAY_FAIL:
                    // A network failure on balance payment or prepay shows a toast. Payment-split
                    // failures are dropped without a message.
                    Toast.makeText(PayOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PAYMENT_SUCCESS:
                    // arg1 is the state the split was asked for; a split for a way to pay that is
                    // no longer picked is dropped.
                    result = (String) msg.obj;
                    if (msg.arg1 == payType) {
                        parsePaymentData(result);
                    }
                    break;
                case MSG_PAYMENT_FAIL:
                    break;
            }
        }
    };

    /**
     * Codes 1 through 4 all count as success: a toast is shown, the order-detail screen opens for
     * this order, and this screen closes. Other codes show the server msg. A missing code throws
     * from getInt and goes to dateErr.
     */
    private void parseYuePay(String result) {
        try {
            JSONObject jso = new JSONObject(result);
            int code = jso.getInt("code");
            String msg = jso.optString("msg");

            if (code == 1 || code == 2 || code == 3 || code == 4) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                go2OrderDetail(orderId);
                finish();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    private void go2OrderDetail(String orderSn) {
        Intent intent = new Intent(PayOrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("orderSn", orderSn);
        startActivity(intent);
    }

    /**
     * Needs code 1 and an installed WeChat app. The data fields fill a PayReq, which is sent
     * through App.WXAPI. Codes other than 1 show no message.
     */
    private void parseWeChatPrePay(String result) {
        try {
            JSONObject dataObj = new JSONObject(result);
            if (dataObj.getInt("code") == 1) {
                if (App.WXAPI.isWXAppInstalled()) {
                    JSONObject json = (JSONObject) dataObj.opt("data");
                    PayReq request = new PayReq();
                    request.appId = json.optString("appid");
                    request.partnerId = json.optString("partnerid");
                    request.prepayId = json.optString("prepayid");
                    request.packageValue = json.optString("package");
                    request.nonceStr = json.optString("noncestr");
                    request.timeStamp = json.optString("timestamp");
                    request.sign = json.optString("sign");
                    App.WXAPI.sendReq(request);
                } else {
                    ToastUtil.showToast_S(context, "您还未安装微信");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dateErr(e);
        }

    }

    /**
     * Code 1 reads data.payData and hands it to go2Alipay, and other codes show the server msg. A
     * missing data object throws and reaches dateErr.
     */
    private void parseAlipayPrePay(String result) {
        try {
            JSONObject dataObj = new JSONObject(result);
            int code = dataObj.getInt("code");
            String msg = dataObj.optString("msg");
            if (code == 1) {
                JSONObject data = dataObj.optJSONObject("data");
                String payInfo = data.optString("payData");
                go2Alipay(payInfo);
            } else {
                ToastUtil.showToast_S(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dateErr(e);
        }

    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread. Its result
     * map is posted as MSG_ALIPAY_SUCCESS whatever the outcome, and the handler checks
     * resultStatus.
     */
    private void go2Alipay(String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOrderActivity.this);
                Map<String, String> result = alipay.payV2(info, true);

                Message msg = new Message();
                msg.what = MSG_ALIPAY_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Hides every check mark, so only the row marked afterwards by setCheck shows one.
     */
    private void cleanCheck() {
        img_payType_wechate.setVisibility(View.GONE);
        img_payType_yuer.setVisibility(View.GONE);
        img_payType_coin.setVisibility(View.GONE);
        img_payType_yuerWithcoin.setVisibility(View.GONE);
        img_payType_alipay.setVisibility(View.GONE);
    }

    /**
     * type is the row index 0–4. WeChat, balance and Alipay first show the full order total; coin
     * and balance-plus-coin keep the old text until the split reply arrives. Every branch then
     * requests the split with a state equal to payType; the literals 2 and 5 equal type 1 and type
     * 4 plus one.
     */
    private void setCheck(int type) {
        cleanCheck();

        payType = type + 1;//type支付方式 1微信，2余额，3金币，4余额+金币,5支付宝

        switch (type) {
            case 0:
                img_payType_wechate.setVisibility(View.VISIBLE);
                // total is "" until the order detail has loaded, so this can show just ￥.
                tv_pay_amount.setText("￥" + total);

                getPaymentsType(payType);
                break;
            case 1:
                img_payType_yuer.setVisibility(View.VISIBLE);

                tv_pay_amount.setText("￥" + total);

                getPaymentsType(2);
                break;
            case 2:
                img_payType_coin.setVisibility(View.VISIBLE);

                getPaymentsType(payType);

                break;
            case 3:
                img_payType_yuerWithcoin.setVisibility(View.VISIBLE);

                getPaymentsType(payType);
                break;
            case 4:
                img_payType_alipay.setVisibility(View.VISIBLE);

                tv_pay_amount.setText("￥" + total);
                getPaymentsType(5);
                break;
        }
    }

    private void getOrderDetail(String orderId) {
        // The request is started from a new thread. The OkHttpUtils callbacks post what 0 on
        // failure and what 1 with the body on success.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", orderId));

                OkHttpUtils.doGet("https://shop.example/api/order/getorder", params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Order total string from the detail reply. It is shown on both amount labels and reused by
     * setCheck.
     */
    private String total = "";

    /**
     * Code 1 stores data.total and shows it, and other codes leave the labels as they are. A JSON
     * error goes to dateErr.
     */
    private void parseOrderDetail(String result) {
        sLog(result);
        try {
            JSONObject resObj = new JSONObject(result);
            int code = resObj.getInt("code");
            if (code == 1) {
                JSONObject dataObj = resObj.getJSONObject("data");
                total = dataObj.getString("total");
                tv_payOrder_amount.setText("￥" + total);
                tv_pay_amount.setText("￥" + total);
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
