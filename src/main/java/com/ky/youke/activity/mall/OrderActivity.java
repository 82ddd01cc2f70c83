/*
 * Shows the signed-in user's shop orders as a paged list filtered by order-state tabs, and lets
 * the user cancel, delete, confirm receipt of, pay for or open an order. Every network callback
 * runs off the main thread and only posts a Message to the activity's handler. All list and view
 * changes happen in that handler. A list request gets a sequence number that travels back in the
 * message's arg1, so results of superseded requests are dropped. The paging state (currentPage,
 * havaMoreData, state) is shared by refresh, load-more, tab clicks and the order actions. Each
 * action ends by refreshing from page 1. Each order is flattened into adapter rows: one header,
 * one row per goods item, then one footer.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mall.OrderListAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mall.order.OrderEntity;
import com.ky.youke.bean.mall.order.OrderIndicatorBean;
import com.ky.youke.bean.mall.order.OrderListFooterBean;
import com.ky.youke.bean.mall.order.OrderListGoodsBean;
import com.ky.youke.bean.mall.order.OrderListHeaderBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity
{
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private OrderListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private MagicIndicator indicator;
    private TitleBar mTitleBar;
    /**
     * The same list object is handed to the adapter in initView, so every change made here must be
     * followed by notifyDataSetChanged.
     */
    private List<OrderEntity> list_data = new ArrayList<>();
    /**
     * The tab definitions read by commonNavigatorAdapter. Each entry pairs the state value sent to
     * the server with its label.
     */
    private List<OrderIndicatorBean> list_title = new ArrayList<>();
    /**
     * The 1-based page sent to the server. While it is 1, the results replace list_data; for any
     * other page they are appended.
     */
    private int currentPage = 1;
    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;
    /**
     * Cleared when the server answers with code 0. Only doRefresh sets it back to true.
     */
    private boolean havaMoreData = true;
    /**
     * The order-state filter sent with each list request. 99 is the value of the first tab in
     * initTitle, so the first load matches the initially selected tab.
     */
    private int state = 99;

    private final int MSG_GET_ORDER_FAIL = 100;
    private final int MSG_GET_ORDER_SUCCESS = 101;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_ORDER_FAIL:
                    // Drops results of a superseded request. If request 1 is still pending when a
                    // tab click issues request 2, the arrival of request 1 carries arg1 1, which
                    // is not equal to requestSeq 2, so it is ignored.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // If the first page fails, the list is replaced by a single type 4 entry. On a
                    // later page, currentPage is rolled back: if page 3 fails, currentPage goes
                    // from 3 back to 2, so the next load-more asks for page 3 again.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new OrderEntity(4, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 2:
                    showToast("取消失败");
                    break;
                case 3:
                    String cancleRet = (String) msg.obj;
                    parseCancleOrder(cancleRet);
                    break;
                case 4:
                    showToast("删除失败");
                    break;
                case 5:
                    String delRet = (String) msg.obj;
                    parseDelOrder(delRet);
                    break;
                case 6:
                    showToast("确认收货失败");
                    break;
                case 7:
                    String receiptRet = (String) msg.obj;
                    parseReceipt(receiptRet);
                    break;
                case MSG_GET_ORDER_SUCCESS:
                    // Same staleness check as the failure case. Only the newest request may stop
                    // the refresh animations or change the list.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String listRet = (String) msg.obj;
                    parseListData(listRet);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_order_list);

        initView();
    }


    @Override
    public void initView() {
        mTitleBar =findViewById(R.id.tb_order);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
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

        refreshLayout = findViewById(R.id.refresh_orderList);
        // Must run after refreshLayout is assigned, because the listeners installed there call
        // back into doRefresh and doLoadMore, which use the field.
        initRefresh(refreshLayout, this);

        indicator = findViewById(R.id.indicator_orderList);
        recyclerView = findViewById(R.id.rv_orderList);
        layoutManager = new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(list_data, this);
        recyclerView.setAdapter(adapter);

        // Runs after indicator is found, because initTitle installs the navigator on it.
        initTitle();
        adapter.setOnItemChildClickListener(childClickListener);

        // The first load uses page 1 and state 99, matching the first tab.
        getListData(currentPage, state);
    }

    private void initTitle() {
        // The list is cleared first, so calling this again does not duplicate the tabs.
        list_title.clear();
        list_title.add(new OrderIndicatorBean(99, "全部"));
        list_title.add(new OrderIndicatorBean(0, "待支付"));
        list_title.add(new OrderIndicatorBean(1, "待发货"));
        list_title.add(new OrderIndicatorBean(2, "待收货"));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        // Adjust mode spreads the titles across the indicator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);

        indicator.setNavigator(commonNavigator);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            doRefresh();
        });

        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // Once havaMoreData is false, a load-more gesture ends at once and shows the
            // no-more-data footer without sending any request.
            if (havaMoreData) {
                doLoadMore();
            } else {
                refreshlayout.finishLoadMore();
                refreshlayout.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        havaMoreData = true;
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData(currentPage, state);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The page is advanced before the request. The failure branch of the handler undoes this
        // if the request fails.
        currentPage++;
        getListData(currentPage, state);
    }

    /**
     * position indexes list_data directly. Each case casts the row data to the bean type of the
     * row that holds that view: header, goods or footer. All action buttons are read from footer
     * rows, so a view id placed on another row type would throw ClassCastException.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        OrderListFooterBean footerData;
        switch (view.getId()) {
            case R.id.item_orderlist_footer:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                go2OrderDetail(footerData.getTrade_no());
                break;
            case R.id.item_orderlist_goods:
                OrderListGoodsBean goodsData = (OrderListGoodsBean) list_data.get(position).getData();
                go2OrderDetail(goodsData.getTrade_no());
                break;
            case R.id.item_orderlist_header:
                OrderListHeaderBean data = (OrderListHeaderBean) list_data.get(position).getData();
                go2OrderDetail(data.getTrade_no());
                break;
            case R.id.tv_orderList_cancle:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                int orderId_cancle = footerData.getId();
                showWarnCancleOrder(orderId_cancle);
                break;
            case R.id.tv_orderList_del:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                int orderId_del = footerData.getId();
                showWarnDelOrder(orderId_del);
                break;
            case R.id.tv_orderList_examine:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                go2OrderDetail(footerData.getTrade_no());
                break;
            case R.id.tv_orderList_receipt:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                int orderId_receipt = footerData.getId();
                showWarnReceiptOrder(orderId_receipt);
                break;
            case R.id.tv_orderList_pay:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                String tradeNo = footerData.getTrade_no();
                go2PayActivity(tradeNo);
                break;
            case R.id.tv_orderList_logistics:
                footerData = (OrderListFooterBean) list_data.get(position).getData();
                break;
        }
    };

    private CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // The null check only guards the count; list_title is created with the activity and
            // never set to null here.
            return list_title == null ? 0 : list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            SimplePagerTitleView titleView = new SimplePagerTitleView(context);
            titleView.setText(list_title.get(index).getName());
            titleView.setNormalColor(Color.parseColor("#666666"));
            titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            // The navigator is not bound to a pager here, so the click itself updates the
            // indicator's selection and offset. It then switches the state filter and reloads from
            // page 1.
            titleView.setOnClickListener(view -> {
                indicator.onPageSelected(index);
                indicator.onPageScrolled(index, 0, 0);

                state = list_title.get(index).getState();
                doRefresh();
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            WrapPagerIndicator indicator = new WrapPagerIndicator(context);
            indicator.setFillColor(Color.parseColor("#F5503E"));
            return indicator;
        }
    };

    /**
     * The parameters shadow the fields of the same name, and their values are the ones sent.
     * Capturing seq before the call lets both callbacks tag their message. For example, uid 12,
     * page 2 and state 1 give the query uid=12&page=2&state=1.
     */
    private void getListData(int currentPage, int state) {
        final int seq = ++requestSeq;
        // The stored user id defaults to -1 when none has been saved.
        int userId = (int) SpUtils.get(OrderActivity.this, "id", -1);
        BjOkHttpClient.getInstance().get("https://api.shop.example" + "/api/order/getorderlist?uid=" + userId + "&page=" + currentPage + "&state=" + state,
                new BjOkHttpClient.IBjOkHttpCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        // The body is read here on the callback's thread. Only the resulting
                        // string crosses over to the handler.
                        String content = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = MSG_GET_ORDER_SUCCESS;
                        message.arg1 = seq;
                        message.obj = content;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void failed(IOException e) {
                        handler.obtainMessage(MSG_GET_ORDER_FAIL, seq, 0).sendToTarget();
                    }
                });
    }

    /**
     * Handling depends on code. With 0, paging stops and page 1 becomes a single type 3 entry.
     * With 1, the list array is flattened. With any other code, or on a JSON error, page 1 becomes
     * a single type 3 entry and later pages are left as they were. The adapter is notified in
     * every case.
     */
    private void parseListData(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            int code = json.getInt("code");
            // Page 1 is cleared before parsing, so new rows replace the old list rather than being
            // added after it.
            if (currentPage == 1) list_data.clear();
            if (code == 0) {
                havaMoreData = false;
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new OrderEntity(3, null));
                }
                refreshLayout.setNoMoreData(true);
            } else if (code == 1) {
                JSONArray listArray = json.getJSONArray("list");
                // When the array is empty on a later page, nothing is added and havaMoreData stays
                // true, so the next load-more asks for a further page.
                if (listArray == null || listArray.length() <= 0) {
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new OrderEntity(3, null));
                    }
                } else {
                    // Each order adds one header entry (type 0), one entry per goods item (type 1)
                    // and one footer entry (type 2). An order with two goods items adds four
                    // entries, in that order.
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject data = (JSONObject) listArray.get(i);
                        int orderId = data.getInt("id");
                        String trade_no = data.getString("trade_no");
                        String total = data.getString("total");
                        int status = data.getInt("status");
                        String timestamp = data.getString("timestamp");
                        OrderListHeaderBean headerBean = new OrderListHeaderBean(orderId, status, timestamp, trade_no);
                        list_data.add(new OrderEntity(0, headerBean));

                        // A missing goods key throws into the catch block. On page 1, that
                        // discards any rows already added and shows the type 3 entry. On a later
                        // page, the rows added so far stay.
                        JSONArray goodsArray = data.getJSONArray("goods");
                        if (goodsArray != null && goodsArray.length() > 0) {
                            for (int j = 0; j < goodsArray.length(); j++) {
                                JSONObject goods = (JSONObject) goodsArray.get(j);
                                int number = goods.getInt("number");
                                String image = goods.getString("image");
                                String title = goods.getString("title");
                                String totalMoney = goods.getString("total_money");
                                String price = goods.getString("price");

                                OrderListGoodsBean goodsBean = new OrderListGoodsBean(orderId, status, number, image, title, totalMoney, price, trade_no);
                                list_data.add(new OrderEntity(1, goodsBean));
                            }
                        }
                        // The footer carries the order id and trade number that the footer's
                        // action buttons read in childClickListener.
                        OrderListFooterBean footerBean = new OrderListFooterBean(orderId, status, total, trade_no);
                        list_data.add(new OrderEntity(2, footerBean));
                    }
                }
            } else {
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new OrderEntity(3, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new OrderEntity(3, null));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The trade number is passed under the extra key orderId, which is the key PayOrderActivity
     * receives.
     */
    private void go2PayActivity(String tradeNo) {
        Intent intent = new Intent(this, PayOrderActivity.class);
        intent.putExtra("orderId", tradeNo);
        startActivity(intent);
    }

    /**
     * The first button listener only closes the dialog. The second closes it and sends the request
     * for the captured order id.
     */
    private void showWarnCancleOrder(int orderId_cancle) {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("确定取消该订单？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();
            doCancleOrder(orderId_cancle);
        });
    }

    /**
     * A new thread is started only to issue the post. The result comes back through the callback
     * as message 2 on failure, or message 3 carrying the response body.
     */
    private void doCancleOrder(int oid) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                int userId = (int) SpUtils.get(OrderActivity.this, "id", -1);
                params.add(new RequestParams("uid", userId + ""));
                params.add(new RequestParams("id", oid + ""));
                OkHttpUtils.doPost("https://api.shop.example" + "/api/order/orderdel", params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String cancleRet = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = cancleRet;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * getInt throws when code is missing, so msg is then not shown and dateErr reports the error.
     * In every case, the list is reloaded from page 1 afterwards.
     */
    private void parseCancleOrder(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            json.getInt("code");
            showToast("" + json.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }

    /**
     * Same dialog flow as cancelling. Confirming sends the delete request for the captured order
     * id.
     */
    private void showWarnDelOrder(int orderId_del) {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("确定删除该订单？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();
            doDelOrder(orderId_del);
        });
    }

    /**
     * Mirrors doCancleOrder, posting to Constant.POST_DELETE_ORDER. Failure posts message 4;
     * success posts message 5 with the body.
     */
    private void doDelOrder(int oid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int userId = (int) SpUtils.get(OrderActivity.this, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", userId + ""));
                params.add(new RequestParams("id", oid + ""));
                OkHttpUtils.doPost("https://api.shop.example" + Constant.POST_DELETE_ORDER, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String delRet = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = delRet;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the server's msg and then refreshes from page 1, even when parsing fails.
     */
    private void parseDelOrder(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            json.getInt("code");
            showToast("" + json.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }

    /**
     * Header, goods and footer rows all open the detail screen with the order's trade number under
     * the key orderSn.
     */
    private void go2OrderDetail(String trade_no) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("orderSn", trade_no);
        startActivity(intent);
    }

    /**
     * Same dialog flow as the other actions. Confirming sends the receipt request for the captured
     * order id.
     */
    private void showWarnReceiptOrder(int orderId_receipt) {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("确定收到了吗？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();
            doReceipt(orderId_receipt);
        });
    }

    /**
     * Posts to Constant.POST_RECEIPT_ORDER with the user id and order id. Failure posts message 6;
     * success posts message 7 carrying the body.
     */
    private void doReceipt(int oid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int userId = (int) SpUtils.get(OrderActivity.this, "id", -1);
                params.add(new RequestParams("uid", userId + ""));
                params.add(new RequestParams("id", oid + ""));
                OkHttpUtils.doPost("https://api.shop.example" + Constant.POST_RECEIPT_ORDER, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String receiptRet = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 7;
                        message.obj = receiptRet;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * As with the other actions, the server's msg is shown, and the list reloads from page 1 so
     * the order appears under its new state.
     */
    private void parseReceipt(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            json.getInt("code");
            showToast("" + json.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }

}
