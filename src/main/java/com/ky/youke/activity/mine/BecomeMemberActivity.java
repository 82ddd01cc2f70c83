/*
 * Shows a membership page. On start it posts the ad id from the "position" extra to the ad-detail
 * endpoint and shows the returned name as the title and its HTML content in a WebView. Network
 * callbacks hand reply bodies to handler, which parses them on the main thread. One button opens
 * InviteDialog, whose weixin_invite callback shares a web-page link built from stored preferences
 * to a WeChat chat; the other button opens LevelActivity. A WeChat API client is registered in
 * onCreate, and parsePay turns a code-1 reply into a PayReq sent through that client.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.dialog.InviteDialog;
import com.ky.youke.listener.InviteListener;
import com.ky.youke.listener.WarningListener;
import com.ky.youke.utils.ImageUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BecomeMemberActivity extends BaseActivity implements OnTitleBarListener, InviteListener, WarningListener {

    /**
     * App id given to createWXAPI and registerApp in regToWx, and set as appId on each PayReq.
     */
    private static final String WEIXIN_KEY = "YOUR_WECHAT_APP_ID";

    private Context context = BecomeMemberActivity.this;
    private TitleBar titleBar;
    private TextView tv_invite_becomeMember;
    private TextView tv_open_becomeMember;
    private WebView mWebView;
    /**
     * Read from the "id" preference in onCreate, -1 when absent.
     */
    private int uid = -1;
    /**
     * Taken from the "position" intent extra (-1 if missing) and sent as the "id" form field of
     * the ad-detail request.
     */
    private int adId = -1;
    /**
     * Client created by regToWx; parsePay sends through it, while weixin_invite uses App.WXAPI
     * instead.
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so wxapi is set before a click or handler message can reach
        // doWeiChatPay.
        regToWx();
        setContentView(R.layout.layout_become_member);
        uid = (int) SpUtils.get(context, "id", -1);

        adId = getIntent().getIntExtra("position", -1);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_becomeMember);
        titleBar.setOnTitleBarListener(this);

        // The field named tv_invite is bound to tv_money_becomeMember, and onClick matches that id
        // to open the invite dialog.
        tv_invite_becomeMember = findViewById(R.id.tv_money_becomeMember);
        tv_invite_becomeMember.setOnClickListener(this);


        tv_open_becomeMember = findViewById(R.id.tv_open_becomeMember);
        tv_open_becomeMember.setOnClickListener(this);

        mWebView = findViewById(R.id.web_userNotice);

        final WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);  //自适应webview分辨率大小
        mWebView.setVerticalScrollBarEnabled(false);//垂直不显示
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示

        //设置WebView是否阻塞图片的加载
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setTextSize(WebSettings.TextSize.NORMAL); //设置字体大小
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//webview和js的交互


        mWebView.getSettings().setJavaScriptEnabled(true);//使能JavaScript
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());

        //设置html布局自适应webview的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The fetch starts after the WebView is configured, so parseAdNotice can load content into
        // it.
        getAdInfo(adId);

    }

    /**
     * type is the ad id, posted as the "id" form field. A failure sends 0, and any reply sends
     * MSG_AD_DETAIL carrying the body.
     */
    private void getAdInfo(int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", type + ""));
                OkHttpUtils.doPost("https://api.app.example" + Constant.POST_AD_DETAIL, params, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_AD_DETAIL;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_money_becomeMember:
                showInviteDialog();
                break;

            case R.id.tv_open_becomeMember:
                go2LevelActivity();
                break;

        }
    }

    /**
     * The HTTP threads send these codes to the handler; code 0 marks a failed ad-detail request.
     */
    private final int MSG_AD_DETAIL = 1;
    /**
     * A success message carries the reply body that parsePay reads.
     */
    private final int MSG_PAY_FAIL = 6;
    private final int MSG_PAY_SUCCESS = 7;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("加载失败");
                    break;
                case MSG_PAY_FAIL:
                    showToast("开通失败");
                    break;
                case MSG_AD_DETAIL:
                    String string = (String) msg.obj;
                    parseAdNotice(string);
                    break;
                case MSG_PAY_SUCCESS:
                    String payData = (String) msg.obj;
                    parsePay(payData);
                    break;
            }
        }
    };

    private void showInviteDialog() {
        InviteDialog dialog = new InviteDialog(this);
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, though
        // it may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(dialog, "InviteDialog").commitAllowingStateLoss();
    }

    private void go2LevelActivity() {
        Intent intent = new Intent(context, LevelActivity.class);
        startActivity(intent);
    }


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

    /**
     * <p>接口</p>
     * <p>微信分享开始</p>
     *
     */
    @Override
    public void weixin_invite() {
        // The share URL, title and description come from preferences and fall back to empty
        // strings.
        String url = (String) SpUtils.get(context, "url", "");
        String title = (String) SpUtils.get(context, "sharetitle", "");
        String desc = (String) SpUtils.get(context, "desc", "");

        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);

        msg.title = title;
        msg.description = desc;
        // The app icon is decoded and turned into bytes for the share thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.you_icon);
        byte[] bytes = ImageUtil.bmpToByteArray(icon, false);
        msg.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "invite";
        req.message = msg;
        // WXSceneSession sends the link to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // Sent through the app-wide client, not this activity's wxapi.
        App.WXAPI.sendReq(req);
    }

    @Override
    public void doSure(String password) {

    }

    @Override
    public void doCancle() {

    }

    /**
     * Only code 1 starts a payment: timestamp, nonceStr, package, signType and paySign from data
     * are copied into a PayReq with the fixed app id. Any other code does nothing, and a missing
     * field throws into the catch.
     */
    private void parsePay(String data) {
        sLog(data);
        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("code");
            if (status == 1) {
                JSONObject wechatObject = object.getJSONObject("data");
                String timeStamp = wechatObject.getString("timestamp");
                String nonceStr = wechatObject.getString("nonceStr");
                String packageStr = wechatObject.getString("package");
                String signType = wechatObject.getString("signType");
                String paySign = wechatObject.getString("paySign");

                PayReq req = new PayReq();
                req.appId = WEIXIN_KEY;
                req.packageValue = packageStr;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.sign = paySign;
                req.signType = signType;

                doWeiChatPay(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    private void regToWx() {
        // The third argument asks the SDK to check the app signature; registerApp follows with the
        // same id.
        wxapi = WXAPIFactory.createWXAPI(context, WEIXIN_KEY,true);
        //将该app注册到微信
        wxapi.registerApp(WEIXIN_KEY);
    }

    private void doWeiChatPay(PayReq req) {
        wxapi.sendReq(req);
    }

    /**
     * Uses opt getters, so a missing code reads as 0 and missing strings read as empty. Only code
     * 1 changes the screen: the name becomes the title and the content is shown.
     */
    private void parseAdNotice(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int status = object.optInt("code");
            JSONObject notice = object.optJSONObject("data");
            if (status == 1) {
                String name = notice.optString("name");
                String content = (String) notice.optString("content");

                titleBar.setTitle(name);
                // Un-escapes the HTML entity text, then stretches images to the view width.
                // Example: "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>", then "<p
                // style=\"margin-bottom: 0px; margin-top: 0px;\">Hi</p>".
                content = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replace("<img", "<img width=\"100%\"");
                if (content.contains("<p>")) {
                    content = content.replace("<p>", "<p style=\"margin-bottom: 0px; margin-top: 0px;\">");
                }
                // Wraps the fragment in a minimal HTML document.
                content =  "<html><body>" + content + "</body></html>";
                // The base URL lets relative image and link paths resolve against the CDN host,
                // and the content is decoded as UTF-8.
                mWebView.loadDataWithBaseURL("https://cdn.app.example/", content,  "text/html", "utf-8", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
