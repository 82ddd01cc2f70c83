package com.ky.youke.app;

import android.app.Application;

import com.ky.youke.utils.GlideImageLoader;
import com.lzy.ninegrid.NineGridView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App extends Application {
    // The id that WXEntryActivity and ShareUtils register with.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static App instance;
    public static IWXAPI WXAPI;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WXAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        WXAPI.registerApp(WX_APP_ID);
        // The posts' photo grids show their images through this loader.
        NineGridView.setImageLoader((context, imageView, url) -> new GlideImageLoader().displayImage(context, url, imageView));
    }
}
