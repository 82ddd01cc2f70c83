/*
 * Shows an article fetched from the server in a WebView. initView sets up the WebView and title
 * bar, then calls getAdInfo, which posts the request from a worker thread. Its callbacks hand
 * either a failure or the raw reply to the main-thread handler, which shows a toast or calls
 * parseAdNotice to set the title and load the HTML. onDestroy tears the WebView down and nulls the
 * field, and parseAdNotice checks for null so a reply that lands after the screen closed is
 * dropped.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

public class ActiveDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * Null after onDestroy; parseAdNotice returns early in that case.
     */
    private WebView webView;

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

        WebSettings settings = webView.getSettings();
        //图片解决拉伸问题
        settings.setLoadWithOverviewMode(true);
        //滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //字号
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        //js对话框可以被打开
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用js,开启js支持
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        settings.setBlockNetworkImage(false);
        //在LOLLIPOP以上的发生的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView load some insecure resources, such as images,
            // inside a secure page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //适配大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The title stays blank until a successful reply supplies one.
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

        // Sends 5 as the "id" form value; the reply fills the title and the page body.
        getAdInfo(5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //---------close webview
        if (webView != null) {
            // A blank page replaces the current content first. The view is then detached from its
            // parent before destroy, because a destroyed view must not stay attached.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void getAdInfo(final int type) {
        // The callbacks never touch views; they only pass messages to handler, which runs on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", "" + type));

                String url = "https://api.shop.example" + Constant.POST_ATICIAL_DETAIL;

                OkHttpUtils.doPost(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 makes the handler show the failure toast.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, so the main thread receives
                        // only a String.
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
                    String result = (String) msg.obj;
                    parseAdNotice(result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a reply with code 1 changes the screen. Any other code leaves the page and title blank
     * with no message, and invalid JSON shows the failure toast.
     */
    private void parseAdNotice(String result) {
        Log.i("testtest", "parseAdNotice:" + result);
        if (webView == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("code");
            JSONObject dataObj = obj.optJSONObject("data");

            if (code == 1) {
                String title = dataObj.optString("title");
                String content = dataObj.optString("content");

                titleBar.setTitle(title);

                // The content arrives with its tags escaped, so these three entities are turned
                // back into markup; for example "&lt;p&gt;" becomes "<p>" and renders as a
                // paragraph instead of literal text.
                content = content.replaceAll("&lt;", "<");
                content = content.replaceAll("&gt;", ">");
                content = content.replaceAll("&quot;", "\"");
                // Every img tag gets width 100% so images scale to the WebView width; "<img src=…"
                // becomes "<img width="100%" src=…".
                content = content.replace("<img", "<img width=\"100%\"");
                String mHtmlString = "<html><body>" + content + "</body></html>";
                // Relative paths in the content, such as image sources, resolve against this fixed
                // base URL.
                webView.loadDataWithBaseURL("https://cdn.shop.example/", mHtmlString, "text/html", "utf-8", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("获取数据失败");
        }
    }

}
