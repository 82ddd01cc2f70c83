/*
 * Shows one ad's detail page. The "position" extra is sent as the ad id to the detail endpoint on
 * a worker thread, and the reply comes back through the Handler. The ad's name becomes the title
 * and its entity-escaped HTML content is rebuilt into a full page for the WebView. onDestroy tears
 * the WebView down and nulls it, and the parse step checks for that so late replies are ignored.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.utils.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情
 */

public class PlayAdActivity extends BaseActivity {

    private TitleBar titleBar;
    private WebView webView;
    /**
     * -1 when the intent carries no "position"; the value is sent unchanged as the request id.
     */
    private int mPosition = -1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The request itself failed; a server reply with a non-1 code shows nothing.
                case 0:
                    showToast("获取数据失败");
                    break;
                case 1:
                    String string = (String) msg.obj;
                    parseAdNotice(string);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_notice);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_userNotice);
        webView = findViewById(R.id.web_userNotice);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false); //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webSettings.setBlockNetworkImage(false);//允许加载网络图片
        // The mixed-content setting exists only from Lollipop (API 21) on, so it is guarded by SDK
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Cleared until the ad's name arrives from the server.
        titleBar.setTitle("");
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

        mPosition = getIntent().getIntExtra("position", -1);
        getAdInfo(mPosition);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loads a blank page before clearing history and destroying the view, then detaches it
            // from its parent and nulls the field so parseAdNotice can tell the view is gone.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清空历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }


    /**
     * type is the ad id; it is sent as the "id" parameter. Results return through the handler as
     * message 0 (failure) or 1 (body text).
     */
    private void getAdInfo(int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("id", type + ""));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_AD_DETAIL, list, new Callback() {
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

    private void parseAdNotice(String str) {
        // A response that arrives after onDestroy finds webView null and is dropped.
        if (webView == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.optInt("code");
            JSONObject data = jsonObject.optJSONObject("data");

            if (code == 1) {
                String name = data.optString("name");
                String content = data.optString("content");

                titleBar.setTitle(name);
                // Unescaping must run first, because until &lt; and &gt; are restored the tags are
                // entity text and the img and p rewrites below would not match. For example,
                // "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>", then "<p style=\"margin-bottom:
                // 0px; margin-top: 0px;\">Hi</p>".
                String rep1 = content.replaceAll("&lt;", "<");
                String rep2 = rep1.replaceAll("&gt;", ">");
                String rep3 = rep2.replaceAll("&quot;", "\"");
                // Adds width="100%" to every image so it scales to the WebView's width.
                String rep4 = rep3.replace("<img", "<img width=\"100%\"");
                String rep_removeMargin = rep4.replace("<p>","<p style=\"margin-bottom: 0px; margin-top: 0px;\">");
                String result = "<html><body>"+ rep_removeMargin +"</body></html>";

                // The base URL is what relative image or link paths in the content resolve
                // against.
                webView.loadDataWithBaseURL("https://cdn.example/",result, "text/html", "utf-8", null);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            showToast("获取数据失败");
        }
    }
}
