/*
 * Shows the user's wallet: the balance and coin totals at the top, and a three-tab pager of
 * history lists below. Network calls run on a fresh thread through OkHttpUtils, and their
 * callbacks post to the activity's Handler, which hands each result to a parse method on the main
 * thread. The message codes are 0/1 for the balance fetch and 3/4 for a coin exchange. The balance
 * is reloaded on create, on pull-to-refresh, after a successful exchange and when a
 * WalletChangeEvent arrives. Each refresh also refreshes whichever tab fragment is visible.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.dialog.ChangeDialog;
import com.ky.youke.event.WalletChangeEvent;
import com.ky.youke.fragment.mine.Fg_Coin;
import com.ky.youke.fragment.mine.Fg_Draw;
import com.ky.youke.fragment.mine.Fg_Yuer;
import com.ky.youke.utils.DisplayUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */

public class MyWalletActivity extends BaseActivity {
    private Context context = this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_myWallet_yuer, tv_myWallet_coin, tv_recharge, tv_widthDraw, tv_change;
    private MagicIndicator indicator;
    private ViewPager viewPager;

    private List<String> list_title = new ArrayList<>();
    private List<Fragment> list = new ArrayList<>();

    private Fg_Yuer fg_yuer;
    private Fg_Coin fg_coin;
    private Fg_Draw fg_draw;

    /**
     * Read from SpUtils under "id" with -1 as the fallback, then passed to each tab fragment and
     * to the recharge and withdraw screens.
     */
    private int uid = -1;
    /**
     * Page to open first, taken from the "index" intent extra; defaults to the first tab.
     */
    private int index = 0;
    /**
     * Last balance string from the server, kept so the withdraw screen receives the same value the
     * user sees; stays "0.00" until a fetch with code 1 succeeds.
     */
    private String yuer = "0.00";

    private ChangeDialog mChangeDialog;

    /**
     * Created on the main thread during construction, so callbacks posted from OkHttp threads are
     * handled on the UI thread where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Balance fetch failed at the network level: end the pull-to-refresh animation
                    // as unsuccessful.
                    refreshLayout.finishRefresh(false);
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    String data = (String) msg.obj;
                    parseData(data);
                    break;
                case 3:
                    //兑换结果
                    String result = (String) msg.obj;
                    parseExchangeData(result);
                    break;
                // Network failure of the exchange request; a reply from the server goes through
                // case 3 instead.
                case 4:
                    ToastUtil.showToast_L(MyWalletActivity.this, "兑换失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_wallet);

        // Must be read before initView, because initTitle uses it to select the starting page.
        index = getIntent().getIntExtra("index", 0);
        uid = (int) SpUtils.get(context, "id", -1);
        initView();
    }

    /**
     * Both size checks make repeated calls harmless: titles and fragments are added only once, so
     * a second call just notifies the navigator.
     */
    private void initTitle() {
        if (list_title.size() == 0) {
            list_title.add("余额明细");
            list_title.add("金币明细");
            list_title.add("提现列表");
        }

        if (list.size() == 0) {
            // One Bundle carrying uid is shared by all three fragments.
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            if (fg_yuer == null) {
                fg_yuer = new Fg_Yuer();
            }
            if (fg_coin == null) {
                fg_coin = new Fg_Coin();
            }
            if (fg_draw == null) {
                fg_draw = new Fg_Draw();
            }
            fg_yuer.setArguments(bundle);
            fg_coin.setArguments(bundle);
            fg_draw.setArguments(bundle);
            list.add(fg_yuer);
            list.add(fg_coin);
            list.add(fg_draw);

            viewPager.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(index);
            // With three pages the limit is 3, so every tab fragment stays alive; doRefresh relies
            // on them all having been created.
            viewPager.setOffscreenPageLimit(list.size());
        }
        // Tells the navigator the titles are now present, since it was given the adapter before
        // initTitle filled list_title.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_myWallet);
        refreshLayout = findViewById(R.id.refresh_myWallet);
        initRefresh(refreshLayout, context);
        tv_myWallet_yuer = findViewById(R.id.tv_myWallet_yuer);
        tv_myWallet_coin = findViewById(R.id.tv_myWallet_coin);
        tv_recharge = findViewById(R.id.tv_recharge);
        tv_widthDraw = findViewById(R.id.tv_widthDraw);
        tv_change = findViewById(R.id.tv_change);
        indicator = findViewById(R.id.indicator_myWallet);
        viewPager = findViewById(R.id.vp_myWallet);

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // The adapter field is already initialised here because field initialisers run before
        // onCreate.
        commonNavigator.setAdapter(adapter);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);
        indicator.setNavigator(commonNavigator);

        // Links indicator scrolling and selection to the pager, so swipes move the underline and
        // tab taps (via setCurrentItem) move the pages.
        ViewPagerHelper.bind(indicator, viewPager);

        initTitle();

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

        tv_recharge.setOnClickListener(this);
        tv_widthDraw.setOnClickListener(this);
        tv_change.setOnClickListener(this);

        // First balance load; the result arrives later through handler case 1.
        getData();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            doRefresh();
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getData();
        if (viewPager.getCurrentItem() == 0) {
            fg_yuer.doRefresh();
        } else if (viewPager.getCurrentItem() == 1) {
            fg_coin.doRefresh();
        } else {
            fg_draw.doRefresh();
        }
    }

    /**
     * Any WalletChangeEvent delivered to this subscriber triggers a fresh balance fetch.
     */
    @Subscribe
    public void widthDrawSucceed(WalletChangeEvent event) {
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_recharge:
                go2Recharge(uid);
                break;
            case R.id.tv_widthDraw:
                go2WidthDraw(uid, yuer);
                break;
            case R.id.tv_change:
                showChangeDialog();
                break;
        }
    }

    //兑换弹窗
    private void showChangeDialog() {
        if (mChangeDialog == null) {
            mChangeDialog = new ChangeDialog(this, new ChangeDialog.IChangeDialogListener() {
                @Override
                public void change(String goldCoin) {
                    if (Float.parseFloat(goldCoin) < 1000) {
                        ToastUtil.showToast_L(MyWalletActivity.this, "兑换数量必须大于999");
                        return;
                    }
                    doExchange(goldCoin);
                }
            });
        }
        mChangeDialog.show();
    }

    /**
     * Posts uid and the raw goldCoin string to the exchange endpoint off the main thread. A
     * network failure becomes message 4; any server reply, success or not, becomes message 3
     * carrying the body text.
     */
    private void doExchange(String goldCoin) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Reads uid again from SpUtils rather than using the field; the local shadows the
                // activity's uid.
                int uid = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid + ""));
                list.add(new RequestParams("goldCoin", goldCoin));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_EXCHANGE, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String string = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = string;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Treats code 1 as success and reloads both the balance and the visible tab. Any other code,
     * including a missing one (optInt gives 0), shows the server's msg; a body that isn't JSON
     * shows the generic failure toast.
     */
    private void parseExchangeData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");

            if (code == 1) {
                doRefresh();
            } else {
                ToastUtil.showToast_L(this, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast_L(this, "兑换失败");
        }
    }

    //充值
    private void go2Recharge(int uid) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    //提现
    private void go2WidthDraw(int uid, String yuer) {
        Intent intent = new Intent(context, WidthdrawActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("yuer", yuer);
        startActivity(intent);
    }

    //获取余额和金币
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int uid = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid + ""));

                OkHttpUtils.doGet("https://api.example/api/user/getusermoney", list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.obj = result;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Only a code of 1 updates the fields and labels; other codes leave the previous values in
     * place. Missing keys or bad JSON throw JSONException, which goes to dateErr.
     */
    private void parseData(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                String money = data.getString("money");
                String goldcoin = data.getString("goldcoin");
                // Stored so the next withdraw tap passes this exact server string.
                yuer = money;
                tv_myWallet_yuer.setText(money + "");
                tv_myWallet_coin.setText(goldcoin + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Feeds list_title to the MagicIndicator: one colour-fading title per tab plus a 2dp line
     * underneath, and a title tap selects that page.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            // Returns 0 before initTitle fills the list, so the navigator shows no tabs until
            // notifyDataSetChanged.
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            ColorTransitionPagerTitleView textView = new ColorTransitionPagerTitleView(context);
            textView.setNormalColor(Color.parseColor("#666666"));
            textView.setSelectedColor(Color.parseColor("#202020"));
            textView.setTextSize(16);
            textView.setText(list_title.get(index));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                }
            });
            return textView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 2));
            // MODE_EXACTLY makes the line width a set value rather than following the width of the
            // title text.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };

    /**
     * Serves the fragments held in list, in their fixed order.
     */
    public class myFragmentAdapter extends FragmentPagerAdapter {

        public myFragmentAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The empty override skips the base class's detach step, so pages that leave the offscreen
         * window keep their fragments.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }
}
