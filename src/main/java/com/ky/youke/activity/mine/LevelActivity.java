/*
 * Shows the signed-in user's membership level and lets them buy a higher level or a trial upgrade,
 * paying through the WeChat or Alipay channel. onCreate calls init, which binds views and reads
 * cached profile values. It then requests the grade list; that response triggers the
 * upgradable-level request, and both feed updateLevelInfo, which labels the four level buttons
 * with price differences. Network results travel as Messages to two Handlers, so parsing and view
 * updates run on the thread that created the activity. Confirming a level or a trial posts an
 * order, and parseBuyMemberOrder hands the returned data to the chosen pay SDK.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.ExperienceAdapter;
import com.ky.youke.alipay.Alipay;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.ExperienceBean;
import com.ky.youke.bean.mine.LevelBean;
import com.ky.youke.dialog.ExperienceDialog;
import com.ky.youke.event.CheckIsPayEvent;
import com.ky.youke.event.UpgradeEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IExperienceClickListener so that each trial row in the adapter can call back into
 * click() with its bean.
 */
public class LevelActivity extends BaseActivity implements ExperienceAdapter.IExperienceClickListener {

    /**
     * Tapping either pay row calls setPayCheck; the matching check image marks the active channel.
     */
    private LinearLayout ll_payType_wechate;
    private ImageView img_payType_wechate;

    private LinearLayout ll_payType_alipay;
    private ImageView img_payType_alipay;

    /**
     * Levels returned by the upgradable-level request; these drive the text, tag and enabled state
     * of the four level buttons.
     */
    private List<LevelBean> mData = new ArrayList<>();
    /**
     * Full grade list from the first request; updateLevelInfo uses it only to find the price of
     * the user's current level.
     */
    private List<LevelBean> mListData = new ArrayList<>();
    /**
     * The same list instance is handed to ExperienceAdapter, so clearing and refilling it here
     * changes what the adapter holds.
     */
    private List<ExperienceBean> mExData = new ArrayList<>();

    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * Pay channel sent as "type" with each order: 1 takes the PayReq branch in
     * parseBuyMemberOrder, and any other value takes the Alipay branch. It starts at 2 until
     * setPayCheck changes it.
     */
    private int mType = 2;

    private CircularImageView mAvatar;
    private Button mBtnConfirm;
    private TextView mTvLevel;
    private Button mBtnSecondLevel;
    private Button mBtnThirdLevel;
    private Button mBtnFouthLevel;
    private Button mBtnFifthLevel;
    private TextView mTvEquity;
    private TextView mTvUserName;
    private TitleBar mTb_Title;
    private ImageView mIvDiamonds;
    private TextView mTvTerm;

    /**
     * What-codes for mHandler; each is distinct so the switch can route every response to its
     * parser or its error toast.
     */
    private final int MSG_GET_USER_LEVEL_SUCCESS = 100;
    private final int MSG_GET_USER_LEVEL_FAIL = 101;
    private final int MSG_GET_GRADE_LIST_SUCCESS = 102;
    private final int MSG_GET_GRADE_LIST_FAIL = 103;
    private final int MSG_POST_ALIPAY_RSULT = 104;

    private final int MSG_POST_EX_LIST_SUCCESS = 105;
    private final int MSG_POST_EX_LIST_FAIL = 106;
    private final int MSG_POST_UPGRADE_EX_SUCCESS = 107;
    private final int MSG_POST_UPGRADE_EX_FAIL = 108;
    /**
     * Set together by the level-button taps; confirm needs both. mSelectBean is the LevelBean tag
     * of the tapped button and stays null if that button never received a tag.
     */
    private int mSelectType = -1;
    private LevelBean mSelectBean = null;

    /**
     * init runs before getUpgradeInfo so the views the responses update are already bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_level);
        setStatusBarColor(this, R.color.user_detail_back);
        init();
        getUpgradeInfo();
    }

    private ListView mListView;
    private ExperienceAdapter mExperienceAdapter;
    /**
     * Binds views, wires listeners and then shows the cached profile; the activity handles every
     * button click in onClick.
     */
    public void init() {
        super.initView();
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mAvatar = findViewById(R.id.userIcon_mine);
        mTvUserName = findViewById(R.id.tv_userName);
        mTvLevel = findViewById(R.id.tv_memberLv_mine);
        mBtnSecondLevel = findViewById(R.id.btn_second_level);
        mBtnSecondLevel.setOnClickListener(this);
        mBtnThirdLevel = findViewById(R.id.btn_third_level);
        mBtnThirdLevel.setOnClickListener(this);
        mBtnFouthLevel = findViewById(R.id.btn_fouth_level);
        mBtnFouthLevel.setOnClickListener(this);
        mBtnFifthLevel = findViewById(R.id.btn_fifth_level);
        mBtnFifthLevel.setOnClickListener(this);
        mTvEquity = findViewById(R.id.tv_equity);
        mTvEquity.setOnClickListener(this);
        mTb_Title = findViewById(R.id.tb_myLevel);
        mIvDiamonds = findViewById(R.id.img_zhuanshi);
        mTvTerm = findViewById(R.id.tv_term);
        mTvTerm.setOnClickListener(this);

        ll_payType_wechate = findViewById(R.id.ll_payType_wechate);
        img_payType_wechate = findViewById(R.id.img_payType_wechate);
        ll_payType_alipay = findViewById(R.id.ll_payType_alipay);
        img_payType_alipay = findViewById(R.id.img_payType_alipay);

        mListView = findViewById(R.id.lv_ex);
        // The adapter gets this activity twice: once as a context and once as the row click
        // listener.
        mExperienceAdapter = new ExperienceAdapter(this, mExData, this);
        mListView.setAdapter(mExperienceAdapter);


        ll_payType_wechate.setOnClickListener(this);
        ll_payType_alipay.setOnClickListener(this);

        mTb_Title.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {

            }
        });

        // Runs last because it writes into views bound above and may start the trial-list request.
        initUserInfo();
    }

    /**
     * 获取可升级的列表信息
     */
    private void getUpgradeInfo() {
        // First step of the level chain: the grade list goes to parseListData, which then requests
        // the upgradable levels.
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        // A user id that was never stored falls back to -1, which is sent as the string "-1".
        int uid = (int) SpUtils.get(this, "id", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid+"");
        client.post("https://api.example" + Constant.POST_LIST_GRADE, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Only the body text goes into the Message; parsing happens later in mHandler.
                String reaultStr = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_GET_GRADE_LIST_SUCCESS;
                msg.obj = reaultStr;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_GRADE_LIST_FAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Also catches a tap on a level button that has no tag yet, for example before the
                // level data arrives.
                if (mSelectType == -1 || mSelectBean == null) {
                    Toast.makeText(this, "请选择会员级别", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The money value is passed as a string, and the level goes to the server as
                // "level_id".
                buyMember("" + mSelectBean.getMoney(), mSelectBean.getLevel());
                break;
            case R.id.btn_second_level:
                // Highlights the tapped button, then records its index 0–3 and the LevelBean
                // stored in its tag by updateLevelInfo.
                updateLevelView(v);
                mSelectType = 0;
                mSelectBean = (LevelBean) v.getTag();
                break;
            case R.id.btn_third_level:
                updateLevelView(v);
                mSelectType = 1;
                mSelectBean = (LevelBean) v.getTag();
                break;
            case R.id.btn_fouth_level:
                updateLevelView(v);
                mSelectType = 2;
                mSelectBean = (LevelBean) v.getTag();
                break;
            case R.id.btn_fifth_level:
                updateLevelView(v);
                mSelectType = 3;
                mSelectBean = (LevelBean) v.getTag();
                break;
            case R.id.tv_term:
                go2TermServiceActivity();
                break;
            case R.id.tv_equity:
                go2AdPlay(1);
                break;
            case R.id.ll_payType_wechate:
                setPayCheck(1);
                break;
            case R.id.ll_payType_alipay:
                setPayCheck(2);
                break;
            default:
                break;
        }
    }


    /**
     * cleanCheck hides both marks first, so at most one channel shows as selected; the chosen type
     * is kept in mType for the next order.
     */
    private void setPayCheck(int type) {
        cleanCheck();
        mType = type;
        switch (type) {
            case 1:
                img_payType_wechate.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_payType_alipay.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void cleanCheck() {
        img_payType_wechate.setVisibility(View.GONE);
        img_payType_alipay.setVisibility(View.GONE);
    }


    /**
     * 跳转到用户政策界面
     */
    private void go2TermServiceActivity() {
        Intent go = new Intent(this, UserNoticeActivity.class);
        go.putExtra("type", 2);
        startActivity(go);
    }

    /**
     * 跳转到广告界面
     */
    public void go2AdPlay(int selectedType) {
        // Opened from the equity text; the extra "position" is always 2 and the argument is not
        // read.
        Intent go = new Intent(this, PlayAdActivity.class);
        go.putExtra("position", 2);
        startActivity(go);
    }

    /**
     * Posts a pre-recharge order. Replies go to the separate handler field as what 5 (body text)
     * or 4 (failure), which hands the body to parseBuyMemberOrder.
     */
    private void buyMember(String money, int level) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int uid = (int) SpUtils.get(LevelActivity.this, "id", -1);
                params.add(new RequestParams("uid", "" + uid));
                params.add(new RequestParams("total_money", "" + money));
                // "state" is always sent as 3, here and in doUpgradeEx.
                params.add(new RequestParams("state", "" + 3));
                params.add(new RequestParams("type", "" + mType));
                params.add(new RequestParams("level_id", "" + level));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_PRE_RECHARGE, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String reaultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = reaultStr;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Shared by full purchases (through handler) and trial upgrades (through mHandler). A code of
     * 1 starts payment on the channel in mType; any other code shows a payment-failed toast.
     */
    private void parseBuyMemberOrder(String result) {
        sLog(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 1) {

                // For channel 1, "data" is an object whose fields are copied into a PayReq. For
                // the other channel, "data" is read as a string order for Alipay.
                if (mType == 1) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    PayReq request = new PayReq();

                    request.appId = dataObj.optString("appid");
                    request.partnerId = dataObj.optString("partnerid");
                    request.prepayId = dataObj.optString("prepayid");
                    request.packageValue = dataObj.optString("package");
                    request.nonceStr = dataObj.optString("noncestr");
                    request.timeStamp = dataObj.optString("timestamp");
                    request.sign = dataObj.optString("sign");
                    // The outcome does not come back here; it arrives later through the
                    // CheckIsPayEvent subscriber.
                    App.WXAPI.sendReq(request);
                } else {
                    // The listener wraps the result map in a Message so the status check runs in
                    // mHandler under MSG_POST_ALIPAY_RSULT.
                    Alipay.go2Pay(this, jsonObject.optString("data"), new Alipay.OnAlipayListener() {
                        @Override
                        public void payResult(Map<String, String> result) {
                            Message msg = Message.obtain();
                            msg.what = MSG_POST_ALIPAY_RSULT;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Handles only the replies from buyMember. Its codes 4 and 5 belong to this Handler alone and
     * never reach mHandler's switch.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    String data = (String) msg.obj;
                    parseBuyMemberOrder(data);
                    break;
                case 4:
                    showToast("开通失败");
                    break;
            }
        }
    };


    /**
     * Resets all four buttons to the dark background and then paints only the tapped one red, so
     * one highlight is shown at a time.
     */
    void updateLevelView(View view) {
        resetLevelView();
        view.setBackground(getResources().getDrawable(R.drawable.red_round_bg));
    }

    void resetLevelView() {
        mBtnSecondLevel.setBackground(getResources().getDrawable(R.drawable.drak_round_bg));
        mBtnThirdLevel.setBackground(getResources().getDrawable(R.drawable.drak_round_bg));
        mBtnFouthLevel.setBackground(getResources().getDrawable(R.drawable.drak_round_bg));
        mBtnFifthLevel.setBackground(getResources().getDrawable(R.drawable.drak_round_bg));
    }

    /**
     * Fills the header from cached preferences; a missing level defaults to 1 and missing strings
     * default to "".
     */
    private void initUserInfo() {
        String userImg = (String) SpUtils.get(this, "avatar", "");
        String levelName = (String) SpUtils.get(this, "levelName", "");
        String nickname = (String) SpUtils.get(this, "nickName", "");
        int level = (int) SpUtils.get(this, "level", 1);

        // The badge drawable is looked up by name, e.g. level 3 gives "diamonds_3".
        String resName = "diamonds_" + level;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
        mIvDiamonds.setImageResource(resId);

        imageLoader.displayImage(this, userImg, mAvatar);
        mTvUserName.setText(nickname);
        mTvLevel.setText(levelName);

        // The trial list is requested only for level-1 users, including users with no stored
        // level.
        if (level == 1) {
            getExpericeData();
        }
    }


    private void getExpericeData() {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        int uid = (int) SpUtils.get(this, "id", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid+"");
        client.post("https://api.example" + Constant.POST_EXPERIENCE_LIST, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String reaultStr = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_POST_EX_LIST_SUCCESS;
                msg.obj = reaultStr;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_POST_EX_LIST_FAIL);
            }
        });

    }

    /**
     * Rebuilds mExData from the response; a non-1 code or a parse error posts the failure toast.
     */
    private void parseExListData(String result) {
        try {
            if (mExData != null) {
                mExData.clear();
            }
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                Gson gson = new Gson();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ExperienceBean bean = gson.fromJson(jsonArray.get(i).toString(), ExperienceBean.class);
                        mExData.add(bean);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(MSG_POST_EX_LIST_FAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_POST_EX_LIST_FAIL);
        } finally {
            // The finally block always refreshes the adapter, so after a failure the list shows
            // whatever was added before the error, possibly nothing.
            mExperienceAdapter.setData(mExData);
            mExperienceAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Second request in the level chain, started only after parseListData has filled mListData;
     * its result goes to parseLevelData.
     */
    private void getLevelData() {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        int uid = (int) SpUtils.get(this, "id", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid+"");
        client.post("https://api.example" + Constant.POST_USER_UPDATE_LEVEL, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String reaultStr = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_GET_USER_LEVEL_SUCCESS;
                msg.obj = reaultStr;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_USER_LEVEL_FAIL);
            }
        });
    }

    /**
     * Fills mListData from a code-1 response. The level request is started only after this list is
     * complete, which gives updateLevelInfo its price baseline. Any other code, or a parse error,
     * stops the chain with a toast.
     */
    private void parseListData(String result) {
        mListData.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                Gson gson = new Gson();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LevelBean bean = gson.fromJson(jsonArray.get(i).toString(), LevelBean.class);
                        mListData.add(bean);
                    }
                }
                getLevelData();
            } else {
                ToastUtil.showToast_L(this, "获取升级列表失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast_L(this, "获取升级列表失败");
        }
    }

    /**
     * Unlike parseListData, this method does not check "code"; any "data" array is parsed, and
     * updateLevelInfo runs even when the array is empty.
     */
    private void parseLevelData(String result) {
        mData.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            Gson gson = new Gson();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    LevelBean bean = gson.fromJson(jsonArray.get(i).toString(), LevelBean.class);
                    mData.add(bean);
                }
            }
            updateLevelInfo();

        } catch (Exception e) {
            e.printStackTrace();
            toast();
        }

    }

    /**
     * Label each offered level with the extra cost over the user's current level, then disable the
     * buttons for levels that are not offered.
     */
    private void updateLevelInfo() {
        String levelName = (String) SpUtils.get(this, "levelName", "");
        // Stays 0 when the cached level name matches no grade, so buttons then show full prices.
        float baseMoney = 0;
        for (int i=0;i<mListData.size();i++) {
            LevelBean bean = mListData.get(i);
            if (levelName.equals(bean.getName())) {
                baseMoney = bean.getMoney();
                break;
            }
        }
        for (int i=0;i<mData.size();i++) {
            int level = mData.get(i).getLevel();
            // Example: a target priced 300 for a user whose level costs 100 shows its name, a
            // newline and "200.0".
            String data = mData.get(i).getName() + "\n" + (mData.get(i).getMoney() - baseMoney);
            // Levels other than 2–5 are skipped, so their beans label no button.
            if (level == 2) {
                mBtnSecondLevel.setText(data);
                mBtnSecondLevel.setTag(mData.get(i));
            } else if (level == 3) {
                mBtnThirdLevel.setText(data);
                mBtnThirdLevel.setTag(mData.get(i));
            } else if (level == 4) {
                mBtnFouthLevel.setText(data);
                mBtnFouthLevel.setTag(mData.get(i));
            } else if (level == 5) {
                mBtnFifthLevel.setText(data);
                mBtnFifthLevel.setTag(mData.get(i));
            }
        }

        // Levels not returned as upgradable are shown struck through and disabled
        switch (mData.size()) {
            // The cases fall through on purpose. Each case disables one more button from the top,
            // and execution then reaches the second-level lines below the switch.
            case 0:
                mBtnFifthLevel.setText("钻石会员");

                mBtnFifthLevel.setEnabled(false);
                mBtnFifthLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                mBtnFouthLevel.setText("铂金会员");

                mBtnFouthLevel.setEnabled(false);
                mBtnFouthLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                mBtnThirdLevel.setText("黄金会员");

                mBtnThirdLevel.setEnabled(false);
                mBtnThirdLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // With one offered level, only the fifth button keeps its label; the fourth, third and
            // second are struck out.
            case 1:
                mBtnFouthLevel.setText("铂金会员");

                mBtnFouthLevel.setEnabled(false);
                mBtnFouthLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                mBtnThirdLevel.setText("黄金会员");

                mBtnThirdLevel.setEnabled(false);
                mBtnThirdLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // With two offered levels, the third and second are struck out; with three, only the
            // second is.
            case 2:
                mBtnThirdLevel.setText("黄金会员");

                mBtnThirdLevel.setEnabled(false);
                mBtnThirdLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            case 3:
                break;
            // Four or more offered levels return here, so no button is disabled.
            default:
                return;
        }
        // Reached for sizes 0 to 3, so the second-level button is disabled whenever fewer than
        // four levels are offered.
        mBtnSecondLevel.setText("白银会员");
        mBtnSecondLevel.setEnabled(false);
        mBtnSecondLevel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }



    /**
     * Routes every request in this class except buyMember's reply, using the MSG_ codes above.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_USER_LEVEL_SUCCESS:
                    String data = (String) msg.obj;
                    parseLevelData(data);
                    break;
                case MSG_GET_USER_LEVEL_FAIL:
                case MSG_GET_GRADE_LIST_FAIL:
                    toast();
                    break;
                case MSG_GET_GRADE_LIST_SUCCESS:
                    String strLevel = (String) msg.obj;
                    parseListData(strLevel);
                    break;
                case MSG_POST_ALIPAY_RSULT:
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    // The Alipay result map is treated as success only when its "resultStatus"
                    // equals "9000"; success closes the screen.
                    if (map.get("resultStatus").equals("9000")) {
                        ToastUtil.showToast_L(LevelActivity.this, "充值成功");
                        LevelActivity.this.finish();
                    } else {
                        ToastUtil.showToast_L(LevelActivity.this, "充值失败");
                    }
                    break;
                case MSG_POST_EX_LIST_SUCCESS:
                    String strExStr = (String) msg.obj;
                    parseExListData(strExStr);
                    break;
                case MSG_POST_EX_LIST_FAIL:
                    ToastUtil.showToast_L(LevelActivity.this, "获取体验数据失败");
                    break;
                // A trial order reply follows the same pay path as a full purchase.
                case MSG_POST_UPGRADE_EX_SUCCESS:
                    String resultStr = (String) msg.obj;
                    parseBuyMemberOrder(resultStr);
                    break;
                case MSG_POST_UPGRADE_EX_FAIL:
                    showToast("开通失败");
                    break;
            }
        }
    };

    /**
     * Shared toast for failures of both level requests and for errors while parsing level data.
     */
    private void toast() {
        Toast.makeText(this, "获取升级信息失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives the payment outcome from the PayReq branch. On success it posts UpgradeEvent for
     * other subscribers and then closes the screen.
     */
    @Subscribe
    public void CheckIsPayEvent(CheckIsPayEvent event) {
        if (event.isPayResult()) {
            EventBus.getDefault().post(new UpgradeEvent());
            finish();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before ordering; the trial order is placed only from the dialog's
     * callback.
     */
    @Override
    public void click(ExperienceBean bean) {
        ExperienceDialog experienceDialog = new ExperienceDialog(this);
        experienceDialog.setListener(new ExperienceDialog.IExperienceDialogListener() {
            @Override
            public void dialogClick() {
                doUpgradeEx(bean);
            }
        });
        experienceDialog.show();
        // The text is set after show(), on the dialog that is already showing.
        experienceDialog.setText(getString(R.string.experience_text));
    }

    /**
     * Places a trial order priced at the bean's experience money, for the bean's level, on the
     * channel in mType. The reply reaches parseBuyMemberOrder through mHandler.
     */
    private void doUpgradeEx(ExperienceBean bean) {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        int uid = (int) SpUtils.get(this, "id", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("state", "" + 3);
        params.put("total_money", "" + bean.getExperience_money());
        params.put("level_id", "" + bean.getLevel());
        params.put("type", "" + mType);
        client.post("https://api.example" + Constant.POST_EX_PAY, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseStr = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_POST_UPGRADE_EX_SUCCESS;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_POST_UPGRADE_EX_FAIL);
            }
        });
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity 需要设置的activity
     */

    public void setStatusBarColor(Activity activity, int id) {
        // From Lollipop on, the window must draw system bar backgrounds, and must not be
        // translucent, for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //清除透明状态栏的flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加可以设置状态栏颜色的flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(id));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the status bar is made translucent, and SystemBarTintManager draws a
            // colored view behind it instead. Below KitKat nothing changes.
            transparencyBar(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(id);//通知栏所需颜色
        }
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void transparencyBar(boolean use) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (use) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changing the copied attributes has no effect until they are set back on the window.
        window.setAttributes(winParams);
    }


}
