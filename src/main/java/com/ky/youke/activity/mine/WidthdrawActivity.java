/*
 * Runs a withdrawal screen where the user types an amount, a card holder name and a card number
 * twice, and picks a bank from a list fetched from the server. On submit, getAllData checks the
 * fields in a fixed order and only then calls doWidthDraw, which posts the request from a
 * background thread. Both network calls hand their results to the handler by message code, so
 * parsing, toasts and dialogs run on the main looper. The shared state is the balance yuer, the
 * user id uid and bankId, which only the bank picker sets. A response with code 1 broadcasts a
 * WalletChangeEvent and closes the screen.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.BankBean;
import com.ky.youke.dialog.LoadingDialog;
import com.ky.youke.event.WalletChangeEvent;
import com.ky.youke.utils.CheckNumberUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidthdrawActivity extends BaseActivity {

    private Context context = this;

    private TitleBar titleBar;

    private EditText et_widthDraw;
    private TextView tv_widthDraw_yuer;
    private EditText et_cardUserName;
    private TextView tv_choiceBank;
    private EditText et_bankCode;
    private EditText et_confirmCode;
    private TextView tv_widthDrawNow;

    /**
     * Balance as text, used for the label and as the upper limit for the amount. onCreate replaces
     * it with the "yuer" intent extra.
     */
    private String yuer = "0.00";

    /**
     * -1 means no bank chosen yet, and getAllData refuses to submit until the picker callback
     * stores a real id here.
     */
    private int bankId = -1;

    /**
     * Read from shared preferences key "id" with -1 as the default, and sent unchanged as the
     * "uid" parameter.
     */
    private int uid = -1;

    //dialog
    private Dialog mLoadingDialog;


    /**
     * Message codes: 0 is a failed withdrawal request, 1 carries the withdrawal response body, 2
     * is a failed bank list request, and 3 carries the bank list body. The handler is built while
     * the activity is constructed on the main thread, so handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0://提现失败
                    // Only codes 0 and 1 dismiss the loading dialog, because only doWidthDraw
                    // shows it; the bank list request runs without one.
                    dismissLoadingDialog();
                    showToast("提现失败");
                    break;
                case 1://提现反馈
                    dismissLoadingDialog();

                    String wd = (String) msg.obj;
                    parseWidthDraw(wd);
                    break;
                case 2://网络访问问题
                    showToast("检查网络情况");
                    break;
                case 3://解析银行数据
                    String banklist = (String) msg.obj;
                    parseBankList(banklist);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_width_draw);
        // Must be read before initView, which copies yuer into the balance label.
        yuer = getIntent().getStringExtra("yuer");
        uid = (int) SpUtils.get(context, "id", -1);
        initView();

    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_widthDraw);
        et_widthDraw = findViewById(R.id.et_widthDraw);
        tv_widthDraw_yuer = findViewById(R.id.tv_widthDraw_yuer);
        et_cardUserName = findViewById(R.id.et_cardUserName);
        tv_choiceBank = findViewById(R.id.tv_choiceBank);
        et_bankCode = findViewById(R.id.et_bankCode);
        et_confirmCode = findViewById(R.id.et_confirmCode);
        tv_widthDrawNow = findViewById(R.id.tv_widthDrawNow);

        tv_widthDraw_yuer.setText(yuer);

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

        // Both views share the activity as listener, and onClick tells them apart by view id.
        tv_choiceBank.setOnClickListener(this);
        tv_widthDrawNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_choiceBank) {
            // Each tap fetches the list again and opens a new picker once it arrives.
            getBankList();
        } else if (id == R.id.tv_widthDrawNow) {
            getAllData();
        }
    }

    /**
     * Checks run in this order: amount, amount not above balance, holder name, bank chosen, card
     * number, confirmation, then a match between the two numbers. The first failing check shows
     * its toast and stops. For example, with amount 50 and yuer "30.00", 50 <= 30 is false, so the
     * user sees the "amount cannot exceed balance" message and nothing is sent.
     */
    private void getAllData() {
        if (CheckNumberUtil.checkEditTextIsNull(et_widthDraw)) {
            String withdraw_account = et_widthDraw.getText().toString();
            // Both sides are parsed as doubles, so "100" and "99.50" compare by value rather than
            // as text.
            if (Double.parseDouble(withdraw_account) <= Double.parseDouble(yuer)) {
                if (CheckNumberUtil.checkEditTextIsNull(et_cardUserName)) {
                    if (bankId != -1) {
                        if (CheckNumberUtil.checkEditTextIsNull(et_bankCode)) {
                            if (CheckNumberUtil.checkEditTextIsNull(et_confirmCode)) {
                                String username = et_cardUserName.getText().toString();
                                String bankcode = et_bankCode.getText().toString();
                                String confirmcode = et_confirmCode.getText().toString();
                                // The two card numbers must match exactly as strings, so leading
                                // zeros or extra spaces make them differ.
                                if (bankcode.equals(confirmcode)) {
                                    doWidthDraw(uid, withdraw_account, username, bankId, bankcode);
                                } else {
                                    showToast("两次输入的卡号不同");
                                }
                            } else {
                                showToast("请输入确认卡号");
                            }
                        } else {
                            showToast("请输入银行卡号");
                        }
                    } else {
                        showToast("请选择银行");
                    }
                } else {
                    showToast("请输入持卡人姓名");
                }
            } else {
                showToast("输入金额不能大于余额");
            }
        } else {
            showToast("请输入提现金额");
        }

    }

    /**
     * Creates the dialog on first use and reuses that one instance afterwards, so repeated submits
     * never stack dialogs.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The parameters arrive as arguments that getAllData has already validated. The callbacks only
     * forward results to the handler, so no view is touched from the network callback.
     */
    private void doWidthDraw(int uid, String withdraw_account, String username, int bankId, String bankcode) {
        showLoadingDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", "" + uid));
                params.add(new RequestParams("money", "" + withdraw_account));
                params.add(new RequestParams("username", "" + username));
                params.add(new RequestParams("bank", "" + bankId));
                params.add(new RequestParams("account", "" + bankcode));
                // "status" is always sent as "1" for this request.
                params.add(new RequestParams("status", "1"));

                OkHttpUtils.doPost("https://api.service.example/api/service/applycash", params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a string here because only that text is passed
                        // through the Message to the main thread.
                        String widthDraw = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = widthDraw;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * The server's "msg" is shown as a toast whatever the code is. Only code 1 notifies wallet
     * listeners and closes the screen. Malformed JSON goes to dateErr from BaseActivity instead.
     */
    private void parseWidthDraw(String widthDraw) {
        try {
            JSONObject object = new JSONObject(widthDraw);
            int code = object.getInt("code");
            showToast("" + object.getString("msg"));
            if (code == 1) {
                EventBus.getDefault().post(new WalletChangeEvent(0));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Same thread-and-handler pattern as doWidthDraw, but with code 2 for a failure and code 3 for
     * the body.
     */
    private void getBankList() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                OkHttpUtils.doGet("https://api.service.example/api/service/banklist", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String banklist = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = banklist;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Banks are collected only when the code is 1; they come from data.list, each element turned
     * into a BankBean by Gson through its JSON text. If parsing throws partway, any banks already
     * added are still offered. A non-1 code or an empty list ends in the "no bank to choose"
     * toast.
     */
    private void parseBankList(String banklist) {
        List<BankBean> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(banklist);
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject data = object.getJSONObject("data");
                JSONArray list1 = data.getJSONArray("list");
                if (list1 != null) {
                    if (list1.length() > 0) {
                        for (int i = 0; i < list1.length(); i++) {
                            JSONObject jsonObject = (JSONObject) list1.get(i);
                            BankBean bankBean = new Gson().fromJson(jsonObject.toString(), BankBean.class);
                            list.add(bankBean);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }

        if (list.size() > 0) {
            showCheckBankDialog(list, tv_choiceBank);
        } else {
            showToast("没有银行可以选择");
        }


    }

    /**
     * dataList holds bank names in the same order as data, so the picker's first index options1
     * picks out the matching BankBean. Confirming a choice writes its name to tv and its id to
     * bankId, which unlocks submission.
     */
    private void showCheckBankDialog(List<BankBean> data, TextView tv) {
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            dataList.add(data.get(i).getBankname());
        }
        OptionsPickerView pvNoLinkOptions = new OptionsPickerView.Builder(context, (options1, option2, options3, v) -> {
            tv.setText(data.get(options1).getBankname());
            bankId =  data.get(options1).getBankid();
        })
                .setTitleBgColor(Color.parseColor("#FFFFFF"))//标题背景颜色
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")
                .setTitleText("银行")
                .setSubCalSize(14)
                .setTitleSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setContentTextSize(16)
                .setLinkage(false)//设置是否联动
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(true)
                .isDialog(true)
                .build();
        // Passing a single list gives a one-column picker, which opens on its first entry because
        // of setSelectOptions(0, 0, 0).
        pvNoLinkOptions.setPicker(dataList);
        pvNoLinkOptions.show();
    }
}
