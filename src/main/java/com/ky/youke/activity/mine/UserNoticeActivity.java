/*
 * Shows a notice page as HTML in a WebView. The notice type comes from the launching intent,
 * defaulting to 2, and is sent as the "state" query field of a GET request made on a background
 * thread. The response body passes through handler to the main thread, where parseUserNotice loads
 * the page HTML into the WebView. onDestroy clears and detaches the WebView and nulls the field,
 * so a response that arrives late is skipped.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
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

public class UserNoticeActivity extends BaseActivity {

    private Context context = this;

    private TitleBar titleBar;
    private WebView webView;

    private int uid = -1;
    // 公告类型,作为state参数提交
    private int type = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("获取数据失败");
                    break;
                case 1:
                    String data = (String) msg.obj;
                    parseUserNotice(data);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_notice);

        uid = getIntent().getIntExtra("uid", -1);
        type = getIntent().getIntExtra("type", 2);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_userNotice);
        webView = (WebView) findViewById(R.id.web_userNotice);

        // Single-column layout and overview mode fit the HTML to the screen width. Setting a plain
        // WebViewClient keeps link navigation inside this WebView instead of handing it to another
        // app.
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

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

        // The request starts only after the WebView is configured, so the page loads with these
        // settings.
        getUserNotice(type);
    }

    /**
     * 获取公告内容
     *
     * @param state
     */
    private void getUserNotice(int state) {
        // OkHttp calls the callback off the main thread, so the body is posted to handler and
        // never loaded into the WebView from here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("state", "" + state));
                OkHttpUtils.doGet("https://service.example/api/index/noticepage", params, new Callback() {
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
     * 解析数据
     *
     * @param data
     */
    private void parseUserNotice(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getJSONObject and getString throw when "data", "title" or "page" is absent, and
            // dateErr then handles the error. This makes all three keys required, even though only
            // page is displayed.
            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
            if (jsonObject2 != null) {
                String title = jsonObject2.getString("title");
                String page = jsonObject2.getString("page");
                // The field is null after onDestroy, so a response arriving after the screen
                // closes is dropped.
                if (webView != null) {
                    // A null base URL renders the page HTML as UTF-8 text with no origin, so
                    // relative links in it have nothing to resolve against.
                    webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading empty content and clearing history stops the current page, and removing the view
        // from its parent before destroy() detaches it from the layout. Nulling the field makes
        // parseUserNotice skip late responses.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
