/*
 * Shows the detail page of one product. The product id comes from the launching intent, and it is
 * posted with the stored user id to the detail endpoint. The network callback sends the raw JSON
 * body as a message to a main-thread handler. The handler ends the pull-to-refresh and passes the
 * text to parseGoodsDetail, which builds a bean for updataPageData; that method then fills the
 * banner, the price labels, the member-discount line and the WebView. Pulling down repeats the
 * same request. Image taps in the WebView come back through picClick to open a full-screen
 * preview.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.activity.mine.LevelActivity;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mall.GoodsDetailBean;
import com.ky.youke.bean.mall.ReadPicBean;
import com.ky.youke.custom.JavascriptInterface;
import com.ky.youke.custom.PicClickWebViewClient;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.gson.ArraySecurityAdapter;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the picture-click callback so that taps on images in the detail HTML can open the
 * preview in picClick.
 */
public class GoodsDetailActivity extends BaseActivity implements JavascriptInterface.PicClickInterface {

    private Context context = this;

    private TitleBar titleBar;

    private SmartRefreshLayout refreshLayout;

    private Banner banner;

    private TextView tv_goodsName_goodsDetail,
            tv_goodsPrice_goodsDetail,
            tv_goodsGoldPrice_goodsDetail,
            tv_goodsOriginalPrice_goodsDetail,
            tv_goodsOriginalGoldPrice_goodsDetail,
            tv_bounds, tv_upgrade, tv_buyNow;

    private RelativeLayout rl_bounds;

    private WebView webView;

    /**
     * Stays -1 when the launching intent has no "goodsId" extra, and in that case -1 is still sent
     * as the request id.
     */
    private int goodsId = -1;

    /**
     * These values are carried in Message.what from the network callback to handler, so the two
     * must differ for the switch to tell success from failure.
     */
    private final int MSG_GET_GOODS_DETAIL_SUCCESS = 101;
    private final int MSG_GET_GOODS_DETAIL_FAIL=100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_goods_detail);
        // The key "goodsId" matches the extra that MallActivity.go2Detail puts on the intent.
        goodsId = getIntent().getIntExtra("goodsId", -1);
        // initView calls findViewById, so it must run after setContentView.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_goodsDetail);
        refreshLayout = findViewById(R.id.refresh_goodsDetail);
        initRefresh(refreshLayout, context);
        banner = findViewById(R.id.banner_goodsDetail);
        tv_goodsName_goodsDetail = findViewById(R.id.tv_goodsName_goodsDetail);
        tv_goodsPrice_goodsDetail = findViewById(R.id.tv_goodsPrice_goodsDetail);
        tv_goodsGoldPrice_goodsDetail = findViewById(R.id.tv_goodsGoldPrice_goodsDetail);
        tv_goodsOriginalPrice_goodsDetail = findViewById(R.id.tv_goodsOriginalPrice_goodsDetail);
        tv_goodsOriginalGoldPrice_goodsDetail = findViewById(R.id.tv_goodsOriginalGoldPrice_goodsDetail);
        tv_bounds = findViewById(R.id.tv_bounds);
        tv_upgrade = findViewById(R.id.tv_bounds_upgrade);
        rl_bounds = findViewById(R.id.rl_bounds);
        // The level is read from preferences with -1 as the default, so the bounds row is hidden
        // only when the stored value is exactly 5.
        int level = (int) SpUtils.get(context, "level", -1);
        if (level == 5) {
            rl_bounds.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.web_goodsDetail);
        tv_buyNow = findViewById(R.id.tv_buyNow_goodsDetail);

        initWebSettings(webView);
        //titlebar事件监听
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
        // Both views route taps to this activity's onClick, which dispatches on the view id.
        tv_buyNow.setOnClickListener(this);
        tv_upgrade.setOnClickListener(this);
        //获取商品详情数据
        getGoodsDetailData(goodsId);
    }

    @Override
    public void initRefresh(SmartRefreshLayout sfl, Context context) {
        super.initRefresh(sfl, context);
        // Load-more is turned off because the page shows a single record, and only pull-down
        // refresh applies.
        sfl.setEnableLoadMore(false);
        sfl.setOnRefreshListener(refreshLayout -> {
            doRefresh();
        });

    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        //下拉刷新
        getGoodsDetailData(goodsId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_bounds_upgrade) {
            //升级点击
            go2LevelActivity();
        } else if (id == R.id.tv_buyNow_goodsDetail) {
            buyNow(goodsId);
        }
    }

    /**
     * 跳转升级页面
     */
    private void go2LevelActivity() {
        int level = (int) SpUtils.get(context, "level", -1);
        if (level == 5) return;//等级为5时不跳转
        startActivity(new Intent(context, LevelActivity.class));
    }

    /**
     * 立即购买
     */
    private void buyNow(int goodsId) {
        // The extra key here is "goodsid" in lower case, which is distinct from the "goodsId" key
        // this activity reads.
        startActivity(new Intent(context, ConfigOrderActivity.class)
                .putExtra("goodsid", goodsId));
    }

    private void getGoodsDetailData(int goodsId) {
        BjOkHttpClient bjOkHttpClient = BjOkHttpClient.getInstance();
        Map<String, String> params = new HashMap<>();
        // The uid defaults to -1 when no id is stored. Both values are turned into strings because
        // the parameter map holds only strings.
        int uid = (int) SpUtils.get(context, "id", -1);
        params.put("uid", uid + "");
        params.put("id", goodsId + "");
        Log.i("testtest", "getGoodsDetailData:" + uid + " id:" + goodsId);
        // The callbacks do not touch views. They hand their results to handler, so all UI work
        // runs on the main thread.
        bjOkHttpClient.post("https://api.example" + Constant.GET_GOOD_DETAIL, params, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The whole body is read into a string here, so the message carries plain text and
                // not the open response.
                String jsonString = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_GET_GOODS_DETAIL_SUCCESS;
                message.obj = jsonString;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_GET_GOODS_DETAIL_FAIL);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_GOODS_DETAIL_SUCCESS:
                    // The refresh indicator is ended before parsing, so it stops even if the JSON
                    // turns out to be bad.
                    refreshLayout.finishRefresh(true);
                    String jsonString = (String) msg.obj;
                    parseGoodsDetail(jsonString);
                    break;
                case MSG_GET_GOODS_DETAIL_FAIL:
                    refreshLayout.finishRefresh(false);
                    GoodsDetailActivity.this.showToast("获取商品详情失败");
                    break;
            }
        }
    };

    /**
     * 解析json获取数据
     * @param jsonString
     */
    private void parseGoodsDetail(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws when "code" is missing, and control goes to dateErr. Any code other
            // than 1 is ignored without a message, and the page keeps its previous content.
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject goodDetailObject = jsonObject.getJSONObject("data");
                // Every List-typed field of the bean, such as the photo list, is read through
                // ArraySecurityAdapter instead of Gson's default collection handling.
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                GoodsDetailBean bean = gson.fromJson(goodDetailObject.toString(), GoodsDetailBean.class);
                if (bean != null) {
                    updataPageData(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GoodsDetailActivity.this.dateErr(e);
        }
    }

    /**
     * 根据数据刷新界面
     * @param bean
     */
    private void updataPageData(GoodsDetailBean bean) {
        //商品名称
        String title = bean.getTitle();
        //商品原价
        bean.getPrice();
        //商品详情
        String content = bean.getContent();
        //轮播图list
        List<String> photoList = bean.getPhoto();
        // initBanner calls size() on this list, so photoList must not be null here.
        initBanner(banner, photoList);
        tv_goodsName_goodsDetail.setText(title);
        // Prices are built by string concatenation. For example, a discount price of 9.9 shows as
        // "￥9.9", and the gold-coin values are appended to "" to turn numbers into text.
        tv_goodsPrice_goodsDetail.setText("￥" + bean.getDiscount_price());
        tv_goodsGoldPrice_goodsDetail.setText(bean.getDiscount_goldcoin() + "");
        tv_goodsOriginalPrice_goodsDetail.setText("￥" + bean.getPrice());
        tv_goodsOriginalGoldPrice_goodsDetail.setText(bean.getGoldcoin() + "");
        // This line uses the level-5 prices (discount_price5 and discount_goldcoin5), not the
        // prices shown above.
        tv_bounds.setText("开通钻石会员下单立省" + bean.getDiscount_price5() + "元或" + bean.getDiscount_goldcoin5() + "金币");
        // With null content the WebView is not reloaded and keeps whatever it showed before.
        if (content != null) {
            String dealResult = processImgSrc(content);
            setWebClick(webView, dealResult);
        }
    }

    /**
     * 初始化轮播图
     * @param banner
     */
    public void initBanner(Banner banner, List<String> list) {
        // An empty list hides the banner, but the banner is still configured and started below.
        if (list.size() > 0) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(list);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        // The delay is in milliseconds, so 10000 means ten seconds between slides.
        banner.setDelayTime(10000);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        // start() is called after all the setters so that the images and settings above are used
        // when the banner builds its pages.
        banner.start();
    }

    /**
     * 设置web参数
     */
    private void setWebClick(WebView webView, String HTmL) {
        try {
            String content = HTmL;
            // Every "<p>" is replaced with a styled tag. For example, "<p>Hi</p>" becomes "<p
            // style=\"margin-bottom: 0px; margin-top: 0px;\">Hi</p>", which removes the vertical
            // gaps between paragraphs.
            if (HTmL.contains("<p>"))
                content= HTmL.replace("<p>", "<p style=\"margin-bottom: 0px; margin-top: 0px;\">");
            // The interface is added before the load so that page scripts can reach it under the
            // name "imageListener" when this HTML loads.
            webView.addJavascriptInterface(new JavascriptInterface(context), "imageListener");
            // The HTML is loaded as data with a null base URL and UTF-8 encoding.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            webView.setWebViewClient(new PicClickWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: blank the page, clear history, detach from the parent, then destroy.
        // Setting the field to null makes a second pass skip the block.
        if (webView != null){
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // super.onDestroy runs last, after the WebView has been released.
        super.onDestroy();
    }

    // 处理图片的宽高以适应屏幕
    public String processImgSrc(String html){

        // Jsoup.parse wraps the fragment in a full document. Setting the attribute replaces any
        // existing style on each image that has a src. Only the p elements are returned, joined,
        // so content outside them is dropped. For example, "<p><img src=a></p><div>x</div>" yields
        // "<p><img src=\"a\" style=\"width:100%\"></p>".
        Document document = Jsoup.parse(html);
        Elements elements = document.select("img[src]");
        for (Element element : elements){
            //对img标签进行处理
            element.attr("style","width:100%");
        }
        Elements addr = document.getElementsByTag("p");
        return addr.toString();
    }

    /**
     * 显示图片预览
     *
     * @param picBeans
     * @param which
     */
    @Override
    public void picClick(ArrayList<ReadPicBean> picBeans, int which) {
        // Opens the preview on the tapped image at index which, with no open animation and a dot
        // indicator across all the pictures.
        GPreviewBuilder.from(this)
                .setData(picBeans)
                .setDuration(0)
                .setCurrentIndex(which)
                .setSingleFling(true)
                .setDrag(true)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();
    }
}
