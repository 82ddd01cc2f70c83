/*
 * Shows the signed-in user's profile header and current level, with buttons to manage rights,
 * invite friends over WeChat and start a level upgrade. initView binds the views and calls
 * getUserMsg, which fetches user info on a worker thread. The network callback never touches
 * views; it posts a numbered message to handler, which updates the UI on the main thread. A
 * successful user-info result ends the pull-to-refresh and then triggers getLevelData, so the
 * level label always loads after the profile. Pulling down repeats the same chain.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.UserMsgBean;
import com.ky.youke.dialog.InviteDialog;
import com.ky.youke.dialog.UpLevelDialog;
import com.ky.youke.listener.InviteListener;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.ImageUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的等级
 */
public class MyLevelActivity extends BaseActivity implements InviteListener {

    /**
     * Holds the activity itself and is reused for SpUtils lookups, intents and image loading,
     * including from the worker threads.
     */
    private Context context = this;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;

    /**
     * Profile header views; img_zhuanshi is always hidden in initView, so only name, avatar, level
     * text and ID are shown.
     */
    private RelativeLayout rl_userMsg_mine;
    private CircularImageView userIcon_mine;
    private TextView tv_userName_mine;
    private ImageView img_zhuanshi;
    private TextView tv_memberLv_mine;

    /**
     * tv_right opens ManagePowerActivity through onClick; the title bar's own right-click handler
     * does nothing.
     */
    private TextView tv_right;
    private TextView tv_id_value;
    private TextView tv_inviteFriend;
    private TextView tv_upgradeLevel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_level);

        // Must run after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_myLevel);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_myLevel);
        initRefresh(refreshLayout,context);

        rl_userMsg_mine = (RelativeLayout) findViewById(R.id.rl_userMsg_mine);
        userIcon_mine = (CircularImageView) findViewById(R.id.userIcon_mine);
        tv_userName_mine = (TextView) findViewById(R.id.tv_userName_mine);
        img_zhuanshi = (ImageView) findViewById(R.id.img_zhuanshi);
        tv_memberLv_mine = (TextView) findViewById(R.id.tv_memberLv_mine);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_id_value = (TextView) findViewById(R.id.tv_id_value);
        tv_inviteFriend = (TextView) findViewById(R.id.tv_inviteFriend);
        tv_upgradeLevel = (TextView) findViewById(R.id.tv_upgradeLevel);

        img_zhuanshi.setVisibility(View.GONE);

        tv_right.setText("管理权力");

        // Of the title bar's callbacks, only the left (back) click acts, by closing the screen.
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

        // Passing this sends all three clicks to the onClick override below, which dispatches on
        // the view id.
        tv_right.setOnClickListener(this);
        tv_inviteFriend.setOnClickListener(this);
        tv_upgradeLevel.setOnClickListener(this);

        // Loads the profile once at creation without a pull gesture; the handler later ends the
        // refresh state.
        getUserMsg();
    }

    @Override
    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context context) {
        super.initRefresh(smartRefreshLayout, context);

        // Load-more is turned off; a pull-down only reruns getUserMsg through doRefresh.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener((refresh) -> doRefresh());
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getUserMsg();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_right) {//管理权力
            go2ManagePower();

        } else if (id == R.id.tv_inviteFriend) {//邀请朋友
            showInviteDialog();

        } else if (id == R.id.tv_upgradeLevel) {//升级等级
            doUpgradeLevel();
        }
    }

    private void go2ManagePower() {
        Intent intent = new Intent(context, ManagePowerActivity.class);
        startActivity(intent);
    }

    private void showInviteDialog() {
        InviteDialog inviteDialog = new InviteDialog(this);
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // at the cost of losing it if the activity is recreated.
        getSupportFragmentManager().beginTransaction().add(inviteDialog, "InviteDialog").commitAllowingStateLoss();
    }

    /**
     * 升级等级
     */
    private void doUpgradeLevel() {
        // The level is read from SpUtils and defaults to -1 when nothing is stored. Only exactly 5
        // blocks: a stored 5 shows the tip toast and returns, while 4 or the default -1 opens
        // LevelActivity.
        int level = (int) SpUtils.get(context, "level", -1);
        if (level == 5) {
            Toast.makeText(this, R.string.user_level_upgrade_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, LevelActivity.class);
        startActivity(intent);
    }

    /**
     * Reached through handler message 5 and acts only when code is 1. States 0 to 4 each map to a
     * fixed dialog text, and any other state shows nothing. Because level and nextlevel are read
     * with getString before the state check, a response without them goes to dateErr even when its
     * state is valid.
     */
    private void parseUpgradeLevel(String res) {
        try {
            JSONObject object = new JSONObject(res);
            int code = object.getInt("code");
            if (code == 1) {
                int state = object.getInt("state");
                String nowLevel = object.getString("level");
                String highLevel = object.getString("nextlevel");
                if (state == 0) {
                    showUplevelDialog("提示", "不符合升级条件");
                } else if (state == 1) {
                    showUplevelDialog("提示", "符合升级条件,等待审核");
                } else if (state == 2) {
                    showUplevelDialog("提示", "您已到最高等级");
                } else if (state == 3) {
                    showUplevelDialog("提示", "您还不是会员");
                } else if (state == 4) {
                    showUplevelDialog("提示", "已提交过升级请求");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Every upgrade outcome is shown as an UpLevelDialog fragment added with a fixed tag.
     */
    private void showUplevelDialog(String title, String msg) {
        UpLevelDialog upLevelDialog = new UpLevelDialog(title, msg);
        getSupportFragmentManager().beginTransaction().add(upLevelDialog, "UpLevelDialog").commitAllowingStateLoss();
    }


    /**
     * 获取用户资料
     */
    private void getUserMsg() {
        // The request starts on a new thread, and its results come back only as handler messages,
        // so parsing and view updates happen on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // If no id is stored, the request is still sent, with uid=-1.
                int id = (int) SpUtils.get(context, "id", -1);
                String url = "https://api.server.example/api/User/getUserInfo?uid=" + id;
                OkHttpUtils.doGet(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 0 ends the refresh as failed and leaves the header unchanged.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The HTTP status is not checked, so any response body, including an error
                        // page, is passed on as message 1 for parsing.
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Acts only when code is 1 and maps the data object to UserMsgBean with Gson. Concatenating
     * with "" means a null nickname is shown as the text "null". A JSON error goes to dateErr.
     */
    private void parseUserMsg(String res) {
        try {
            JSONObject object = new JSONObject(res);
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject dataObj = object.getJSONObject("data");
                UserMsgBean bean = new Gson().fromJson(dataObj.toString(), UserMsgBean.class);
                if (bean != null) {
                    tv_userName_mine.setText("" + bean.getNickname());
                    imageLoader.displayImage(context, bean.getAvatar(), userIcon_mine);
                    tv_id_value.setText( bean.getUnique_id());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }


    /*================================等级相关==============================*/
    private void getLevelData() {
        // Called only after a successful user-info response, so level data is never requested on
        // its own. It sends the stored id as a uid query parameter.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> paramsList = new ArrayList<>();
                int id = (int) SpUtils.get(context, "id", -1);
                paramsList.add(new RequestParams("uid", id + ""));
                OkHttpUtils.doGet("https://api.server.example/api/user/getusermoney", paramsList, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 2 is ignored, so a failed level request leaves the previous
                        // level text in place.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Logs the raw response, then shows data.levelname after a fixed prefix; for example,
     * levelname "VIP1" becomes 当前级别：VIP1.
     */
    private void parseLevelData(String res) {
        sLog(res);
        try {
            JSONObject object = new JSONObject(res);
            int code = object.getInt("code");
            if (code == 1) {
                JSONObject dataObj = object.getJSONObject("data");
                String levelName = dataObj.getString("levelname");
                tv_memberLv_mine.setText("当前级别："+levelName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes come in pairs: 0/1 are user-info failure/success, 2/3 level-data
            // failure/success, and 4/5 upgrade failure/result.
            switch (msg.what) {
                case 0:
                    refreshLayout.finishRefresh(false);
                    break;
                case 1:
                    // The refresh spinner stops as soon as user info arrives, before the chained
                    // level request finishes.
                    refreshLayout.finishRefresh(true);
                    String msgRes = (String) msg.obj;
                    parseUserMsg(msgRes);

                    // Starts the level request only after the profile has been parsed, which keeps
                    // the two requests in sequence.
                    getLevelData();
                    break;

                case 2:

                    break;
                case 3:
                    String levelRes = (String) msg.obj;
                    parseLevelData(levelRes);
                    break;

                case 4:
                    showToast("提升等级失败");
                    break;
                case 5:
                    String upgradeRes = (String) msg.obj;
                    parseUpgradeLevel(upgradeRes);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * InviteListener callback that shares a webpage link to a WeChat chat. The url, sharetitle and
     * desc values come from SpUtils and default to empty strings when missing.
     */
    @Override
    public void weixin_invite() {
        //微信好友邀请
        String invite_url = (String)SpUtils.get(context,"url","");
        String invite_title = (String)SpUtils.get(context,"sharetitle","");
        String invite_content = (String)SpUtils.get(context,"desc","");

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = invite_url;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = invite_title;
        wxMediaMessage.description = invite_content;

        // The app's own drawable is decoded and converted to bytes to serve as the share
        // thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.you_icon);
        byte[] bytes = ImageUtil.bmpToByteArray(bmp, false);
        wxMediaMessage.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags this request, so it can be recognised in WeChat's response.
        req.transaction = "invite";
        req.message = wxMediaMessage;
        // WXSceneSession sends the share to a single chat chosen in WeChat rather than to the
        // timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // The request goes through the shared WeChat API instance held by App.
        App.WXAPI.sendReq(req);
    }
}
