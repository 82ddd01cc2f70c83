/*
 * Shows the signed-in user's orders in a paged RecyclerView, filtered by a status chosen from a
 * row of tabs. Network callbacks run off the main thread and hand raw JSON to a Handler, which
 * reads the message code and calls the matching parse method on the Looper it was created on. Each
 * order from the server is flattened into a header entity, one goods entity per item, and a footer
 * entity, so a list position maps directly to a bean that carries the order id and trade number.
 * Taps on rows open the detail or payment screens. Cancel, delete and receipt actions ask for
 * confirmation, post a request, then reload from page 1. currentPage, havaMoreData and state are
 * shared by every request, and doRefresh resets the paging fields before asking for page 1.
 */
package com.ky.youke.fragment.mall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.ky.youke.R;
import com.ky.youke.activity.mall.OrderDetailActivity;
import com.ky.youke.activity.mall.PayOrderActivity;
import com.ky.youke.adapter.mall.OrderListAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mall.order.OrderEntity;
import com.ky.youke.bean.mall.order.OrderIndicatorBean;
import com.ky.youke.bean.mall.order.OrderListFooterBean;
import com.ky.youke.bean.mall.order.OrderListGoodsBean;
import com.ky.youke.bean.mall.order.OrderListHeaderBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.OrderChangedEvent;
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
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_OrderList extends BaseFragment {
    private MagicIndicator indicator;
    private SmartRefreshLayout refreshLayout;
    private MyLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Flat backing list for the adapter; the bean type behind each position depends on the entity
     * type it was added with (0 header, 1 goods, 2 footer), and types 3 and 4 are added with null
     * data.
     */
    private List<OrderEntity> list_data = new ArrayList<>();
    private List<OrderIndicatorBean> list_title = new ArrayList<>();
    private OrderListAdapter adapter;
    /**
     * One-based page number; load-more raises it before requesting, and a failed load-more lowers
     * it again so the same page is asked for next time.
     */
    private int currentPage = 1;
    /**
     * Cleared when the server answers with code 0, and set back to true only by doRefresh.
     */
    private boolean havaMoreData=true;

    //当前状态  99 全部  0 待支付  1 待发货  2 待收货
    private int state = 99;

    /**
     * Set in onAttach and used for preferences, dialogs, toasts and intents; it is needed before
     * initView runs.
     */
    private Context context;
    private final int MSG_GET_ORDER_FAIL = 100;
    private final int MSG_GET_ORDER_SUCCESS = 101;
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_ORDER_FAIL:
                    // Both are finished because either a refresh or a load-more may be pending,
                    // and this ends whichever one is active.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // A failure on page 1 replaces the whole list with one type 4 entity. A later
                    // page only undoes the increment. For example, if page 3 fails, currentPage
                    // returns to 2 and the next load-more asks for 3 again.
                    if (currentPage==1){
                        list_data.clear();
                        list_data.add(new OrderEntity(4,null));
                        adapter.notifyDataSetChanged();
                    }else {
                        currentPage--;
                    }
                    break;
                case MSG_GET_ORDER_SUCCESS:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String json5 = (String) msg.obj;
                    parseListData(json5);
                    break;

                // Codes 2 to 7 come in failure/response pairs for cancel, delete and receipt. The
                // even code shows a toast, and the odd code parses the JSON body, which then
                // triggers a refresh.
                case 2:
                    showToast(context,"取消失败");
                    break;
                case 3:
                    String json=(String)msg.obj;
                    parseCancleOrder(json);
                    break;
                case 4:
                    showToast(context,"删除失败");
                    break;
                case 5:
                    String json2=(String)msg.obj;
                    parseDelOrder(json2);
                    break;
                case 6:
                    showToast(context,"确认收货失败");
                    break;
                case 7:
                    String json3=(String)msg.obj;
                    parseReceipt(json3);
                    break;
            }
        }
    };

    /**
     * position indexes list_data. The cast must match the row that owns the clicked view: header
     * and goods views sit on header and goods rows, and every action button sits on a footer row.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener=(adapter, view, position) -> {
        switch (view.getId()){
            case R.id.item_orderlist_header:
            case R.id.item_orderlist_goods:
            case R.id.item_orderlist_footer:
                //所有区域进入订单详情
                switch (view.getId()){
                    case R.id.item_orderlist_header:
                        String head_orderNo=((OrderListHeaderBean) list_data.get(position).getData()).getTrade_no();
                        go2OrderDetail(head_orderNo);
                        break;
                    case R.id.item_orderlist_goods:
                        String middle_orderNo=((OrderListGoodsBean) list_data.get(position).getData()).getTrade_no();
                        go2OrderDetail(middle_orderNo);
                        break;
                    case R.id.item_orderlist_footer:
                        String foot_orderNo=((OrderListFooterBean) list_data.get(position).getData()).getTrade_no();
                        go2OrderDetail(foot_orderNo);
                        break;
                }
                break;
            case R.id.tv_orderList_cancle:
                //取消订单
                int oid=((OrderListFooterBean)list_data.get(position).getData()).getId();
                showWarnCancleOrder(oid);
                break;
            case R.id.tv_orderList_receipt:
                //确认收货
                int oid3=((OrderListFooterBean)list_data.get(position).getData()).getId();
                showWarnReceiptOrder(oid3);
                break;
            case R.id.tv_orderList_del:
                //删除订单
                int oid4=((OrderListFooterBean)list_data.get(position).getData()).getId();
                showWarnDelOrder(oid4);
                break;
            case R.id.tv_orderList_logistics:
                OrderListFooterBean data= (OrderListFooterBean) list_data.get(position).getData();
                break;
            case R.id.tv_orderList_pay:
                String orderNo=((OrderListFooterBean)list_data.get(position).getData()).getTrade_no();
                go2PayActivity(orderNo);
                break;
            case R.id.tv_orderList_examine:
                // The examine button opens the same payment screen as the pay button, with the
                // trade number.
                String no_orderNo=((OrderListFooterBean)list_data.get(position).getData()).getTrade_no();
                go2PayActivity(no_orderNo);
                break;
        }

    };


    /**
     * Builds one title per entry in list_title, which initTitle fills before this adapter is
     * attached.
     */
    private CommonNavigatorAdapter commonNavigatorAdapter=new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title==null?0:list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int position) {
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
            simplePagerTitleView.setText(list_title.get(position).getName());
            simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            // The indicator has nothing driving it, so the tap moves it directly with zero offset.
            // It then takes the status from the tab bean and reloads page 1. For example, tapping
            // position 1 sets state to 0.
            simplePagerTitleView.setOnClickListener(v -> {
                indicator.onPageSelected(position);
                indicator.onPageScrolled(position,0,0);
                state = list_title.get(position).getState();
                doRefresh();
            });

            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Draws a filled shape behind the selected title; selected text is white over this
            // fill.
            WrapPagerIndicator indicator = new WrapPagerIndicator(context);
            indicator.setFillColor(Color.parseColor("#F5503E"));
            return indicator;
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; initView wires everything and fires the
        // first request.
        View  rootView = inflater.inflate(R.layout.fg_order_list,container,false);

        initView(rootView);

        return rootView;
    }


    /**
     * Tab positions map to state codes in this order: 0 to 99, 1 to 0, 2 to 1, 3 to 2. The list
     * must be filled before setAdapter so getCount reports four tabs.
     */
    private void initTitle() {
        list_title.clear();
        list_title.add(new OrderIndicatorBean(99,"全部"));
        list_title.add(new OrderIndicatorBean(0,"待支付"));
        list_title.add(new OrderIndicatorBean(1,"待发货"));
        list_title.add(new OrderIndicatorBean(2,"待收货"));


        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        commonNavigator.setAdjustMode(true);//自适应分配一屏内容
        commonNavigator.setFollowTouch(true);//滑动渐变

        indicator.setNavigator(commonNavigator);
    }


    @Override
    public void initView(View view){
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_orderList);
        initRefresh(refreshLayout,context);

        indicator = view.findViewById(R.id.indicator_orderList);
        recyclerView = view.findViewById(R.id.rv_orderList);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(list_data,context);
        recyclerView.setAdapter(adapter);

        initTitle();

        adapter.setOnItemChildClickListener(childClickListener);

        getListData( currentPage, state);
    }


    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context c) {
        super.initRefresh(refreshLayout, c);
        refreshLayout.setOnRefreshListener(refreshLayout2 -> doRefresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            if (havaMoreData){
                doLoadMore();
            }else {
                refreshLayout1.finishLoadMore();
                refreshLayout1.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        havaMoreData=true;
        refreshLayout.setNoMoreData(false);
        currentPage=1;
        getListData(currentPage, state);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        getListData(currentPage, state);
    }

    /**
     * Reloads from page 1 whenever an OrderChangedEvent is posted, so order changes made on other
     * screens show up here.
     */
    @Subscribe
    public void OrderChanged(OrderChangedEvent event){
        doRefresh();
    }

    /**
     * The uid comes from preferences with -1 as the default. The state parameter shadows the
     * field, but callers pass the field's current value.
     */
    private void getListData(int page_num,int state) {
        int uid = (int) SpUtils.get(context,"id",-1);
        String url = "https://shop.example/api/order/getorderlist"+"?uid="+uid+"&page="+page_num+"&state="+state;
        BjOkHttpClient.getInstance().get(url, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                //请求成功
                String json = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_GET_ORDER_SUCCESS;
                message.obj = json;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                //请求失败
                handler.sendEmptyMessage(MSG_GET_ORDER_FAIL);
            }
        });
    }

    /**
     * Code 1 appends rows, code 0 ends paging, and any other code or a JSON error leaves page 1
     * showing a single type 3 entity. For example, one order with two goods appends four entities:
     * header, goods, goods, footer. Later pages append after the existing rows.
     */
    private void parseListData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            // Clearing up front on page 1 makes a refresh replace the old rows instead of adding
            // to them.
            if (currentPage==1){
                list_data.clear();
            }
            if (code==0){ //没有数据
                // Code 0 stops further load-more on any page, not only the first.
                havaMoreData = false;
                if (currentPage==1){
                    list_data.clear();
                    list_data.add(new OrderEntity(3,null));
                }
                refreshLayout.setNoMoreData(true);
            }else if (code==1){ //有数据
                JSONArray array = jsonObject.getJSONArray("list");
                // An empty list on a later page adds nothing and leaves havaMoreData true, so the
                // user can still try to load more.
                if (array!=null && array.length()>0){
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        int orderId = object.getInt("id");
                        String orderNo = object.getString("trade_no");
                        String total_money = object.getString("total");
                        int status = object.getInt("status");
                        String time = object.getString("timestamp");
                        // Every bean gets orderId, status and trade_no so that any row can drive
                        // the click actions. The header also gets the timestamp, and the footer
                        // gets the order total.
                        OrderListHeaderBean headerBean = new OrderListHeaderBean(orderId,status,time,orderNo);
                        list_data.add(new OrderEntity(0,headerBean));

                        JSONArray array2 = object.getJSONArray("goods");
                        if (array2!=null && array2.length()>0){
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject goodsObj = (JSONObject) array2.get(j);
                                int counts = goodsObj.getInt("number");
                                String img = goodsObj.getString("image");
                                String goods_title = goodsObj.getString("title");
                                // total_money here is the per-item field from the goods object,
                                // separate from the order-level total used for the footer.
                                String goods_price = goodsObj.getString("total_money");
                                String price = goodsObj.getString("price");
                                OrderListGoodsBean goodsBean = new OrderListGoodsBean(orderId,status,counts,img,goods_title,goods_price,price,orderNo);
                                list_data.add(new OrderEntity(1,goodsBean));
                            }
                        }
                        OrderListFooterBean footerBean = new OrderListFooterBean(orderId,status,total_money,orderNo);
                        list_data.add(new OrderEntity(2,footerBean));
                    }
                }else {
                    if (currentPage==1){
                        list_data.clear();
                        list_data.add(new OrderEntity(3,null));
                    }
                }
            }else {//其他错误
                if (currentPage==1){
                    list_data.clear();
                    list_data.add(new OrderEntity(3,null));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            if (currentPage==1){
                list_data.clear();
                list_data.add(new OrderEntity(3,null));
            }

        }
        // The adapter is notified once after all changes, on both the success path and the error
        // path.
        adapter.notifyDataSetChanged();
    }

    /**
     * The payment screen receives the trade number under the extra key orderId.
     */
    private void go2PayActivity(String orderno) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("orderId",orderno);

        startActivity(intent);
    }


    /**
     * The first button only dismisses the dialog; the second dismisses it and sends the cancel
     * request.
     */
    private void showWarnCancleOrder(int oid) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定取消该订单？").style(1).titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();
        dialog.setOnBtnClickL(
                () -> dialog.dismiss(),
                () -> {
                    dialog.dismiss();
                    doCancleOrder(oid);
                });
    }
    /**
     * The request is started from a new thread, and its result comes back through handler codes 2
     * and 3.
     */
    private void  doCancleOrder(int oid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<RequestParams> paramsList = new ArrayList<>();
                int uid=(int)SpUtils.get(context,"id",-1);
                paramsList.add(new RequestParams("uid",""+uid));
                paramsList.add(new RequestParams("id",""+oid));
                OkHttpUtils.doPost("https://shop.example/api/order/orderdel", paramsList, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=3;
                        msg.obj=json;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**
     * The server's msg is shown whatever the code is, and the list is reloaded even when parsing
     * fails.
     */
    private void parseCancleOrder(String json){
        try {
            JSONObject object = new JSONObject(json);
            int code=object.getInt("code");
            String msg=object.getString("msg");
            showToast(context,""+msg);
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }
    /**
     * Same two-button pattern as cancel; only the confirm button triggers the delete.
     */
    private void showWarnDelOrder(int oid) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除该订单？").style(1).titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();
        dialog.setOnBtnClickL(
                () -> dialog.dismiss(),
                () -> {
                    dialog.dismiss();
                    doDelOrder(oid);
                });
    }
    /**
     * The path comes from Constant and is appended to the host, and the result returns through
     * handler codes 4 and 5.
     */
    private void  doDelOrder(int oid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                int uid=(int)SpUtils.get(context,"id",-1);
                List<RequestParams> paramsList = new ArrayList<>();
                paramsList.add(new RequestParams("uid",""+uid));
                paramsList.add(new RequestParams("id",""+oid));
                OkHttpUtils.doPost("https://shop.example"+Constant.POST_DELETE_ORDER, paramsList, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=5;
                        msg.obj=json;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**
     * Shows the server message and then reloads page 1, whether or not the JSON parsed.
     */
    private void parseDelOrder(String json){
        try {
            JSONObject object = new JSONObject(json);
            int code=object.getInt("code");
            String msg=object.getString("msg");
            showToast(context,""+msg);
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }
    /**
     * The detail screen receives the trade number under the extra key orderSn.
     */
    private void go2OrderDetail(String orderNo) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderSn",orderNo);

        startActivity(intent);
    }

    /**
     * Same two-button pattern; confirming sends the receipt request for this order id.
     */
    private void showWarnReceiptOrder(int oid) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定收到了吗？").style(1).titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();
        dialog.setOnBtnClickL(
                () -> dialog.dismiss(),
                () -> {
                    dialog.dismiss();
                    doReceipt(oid);
                });
    }
    /**
     * Receipt results return through handler codes 6 and 7.
     */
    private void  doReceipt(int oid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<RequestParams> paramsList = new ArrayList<>();
                int uid=(int)SpUtils.get(context,"id",-1);
                paramsList.add(new RequestParams("uid",""+uid));
                paramsList.add(new RequestParams("id",""+oid));
                OkHttpUtils.doPost("https://shop.example"+Constant.POST_RECEIPT_ORDER, paramsList, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json=response.body().string();
                        Message msg=handler.obtainMessage();
                        msg.what=7;
                        msg.obj=json;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**
     * Shows the server message and reloads page 1, so a received order drops out of tabs it no
     * longer matches.
     */
    private void parseReceipt(String json){
        try {
            JSONObject object = new JSONObject(json);
            int code=object.getInt("code");
            String msg=object.getString("msg");
            showToast(context,""+msg);
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        doRefresh();
    }
}
