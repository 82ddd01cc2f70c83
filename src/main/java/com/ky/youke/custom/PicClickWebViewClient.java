package com.ky.youke.custom;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once a page has loaded, hands every image url to the page's "imageListener" (JavascriptInterface)
 * and makes a tap on an image open it there.
 */
public class PicClickWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl("javascript:(function(){"
                + "var imgs = document.getElementsByTagName('img');"
                + "for (var i = 0; i < imgs.length; i++) {"
                + "window.imageListener.readImageUrl(imgs[i].src);"
                + "imgs[i].onclick = function() { window.imageListener.openImage(this.src); };"
                + "}"
                + "})()");
    }
}
