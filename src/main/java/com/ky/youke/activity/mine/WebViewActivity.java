/*
 * Shows a remote promotion statistics page in a WebView, reusing the notice layout and retitling
 * its bar. The page address carries the unique_id kept in SpUtils as its "sn" query value, so the
 * page depends on that id being stored earlier. On destroy the WebView is cleared, detached and
 * destroyed in the same order as in the notice screen.
 */
package com.ky.youke.activity.mine;

import android.os.Build;
import android.os.Bundle;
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
import com.ky.youke.utils.SpUtils;

public class WebViewActivity extends BaseActivity {

    private TitleBar titleBar;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_notice);
        initView();
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.tb_userNotice);
        webView = (WebView) findViewById(R.id.web_userNotice);

        titleBar.setTitle("推广统计");

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Network images are allowed to load. On Lollipop and later, compatibility mode lets the
        // WebView apply its own policy for HTTP resources inside HTTPS pages.
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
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

        // Falls back to an empty string when no unique_id is stored, and the value is appended
        // as-is after "sn=".
        String unique_id = (String) SpUtils.get(this, "unique_id", "");
        webView.loadUrl("https://service.example/index.php/index/index/query.html?sn=" + unique_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the page and history, removes the WebView from its parent, destroys it and nulls
        // the field, in that order.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
