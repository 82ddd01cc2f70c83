/*
 * Shows one shop order fetched by its order number and lets the user copy the tracking number,
 * cancel the order, confirm receipt or go on to payment. Each network call starts a new thread
 * that runs OkHttp and hands the response body or a failure to the shared handler, which calls the
 * matching parse method on the main thread. A successful detail parse stores the server order id
 * in oid and redraws every section from one integer status. The cancel and receipt actions send
 * that oid, and both of their parsers reload the detail afterwards so the sections and buttons
 * follow the new status.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.flyco.dialog.widget.NormalDialog;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mall.order.OrderListGoodsBean;
import com.ky.youke.event.OrderChangedEvent;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh and click dispatch come from BaseActivity; this subclass registers itself as the
 * click listener of the five action views and overrides the refresh hook to reload the order.
 */
public class OrderDetailActivity extends BaseActivity {
	
	/**
	 * Assigned at construction, so it is usable by every method below, including the dialogs, the
	 * inflater and the SpUtils reads.
	 */
	private Context context = this;
	private GlideImageLoader imageLoader = new GlideImageLoader();
	
	private TitleBar titleBar;
	private SmartRefreshLayout refreshLayout;
	
	private TextView tv_status_orderDetail,tv_totalPrice_orderDetail,
					tv_logistics_company,tv_logistics_orderSn,tv_logistics_copy,
					tv_collector_orderDetail,tv_phone_orderDetail,tv_address_orderDetail,
					tv_freight,tv_amountPay,tv_tip,tv_orderSn,tv_payTime,
					tv_receiptTime,tv_back_orderDetail,tv_sureReceipt_orderDetail,tv_cancleOrder_orderDetail,
					tv_payOrder_orderDetail;
	private LinearLayout ll_bottom_orderDetail,ll_goods,ll_receiptTime,ll_return;
	private RelativeLayout rl_logistics;
	/**
	 * Stays -1 when no "id" is stored; this field is what the cancel, receipt and pay actions
	 * send.
	 */
	private int uid = -1;
	/**
	 * Replaced in onCreate by the "orderSn" extra; it is the key for every detail request and is
	 * also passed to the pay screen.
	 */
	private String orderSn = "";
	/**
	 * Stays -1 until a detail response with code 1 has been parsed, so cancel or receipt before
	 * that sends id -1.
	 */
	private int oid = -1;
	/**
	 * Reused across refreshes and cleared only when a response brings at least one goods item.
	 */
	private List<OrderListGoodsBean> list_goods = new ArrayList<>();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);
		uid = (int) SpUtils.get(context, "id", -1);
		orderSn = getIntent().getStringExtra("orderSn");
		// initView ends by starting the first detail request, so uid and orderSn must be set
		// before this call.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		titleBar = findViewById(R.id.tb_orderDetail);
		refreshLayout = findViewById(R.id.refresh_orderDetail);
		// Must run after refreshLayout is looked up, because the override configures that same
		// instance.
		initRefresh(refreshLayout,context);
		tv_status_orderDetail = findViewById(R.id.tv_status_orderDetail);
		tv_totalPrice_orderDetail = findViewById(R.id.tv_totalPrice_orderDetail);
		rl_logistics = findViewById(R.id.rl_logistics);
		tv_logistics_company = findViewById(R.id.tv_logistics_company);
		tv_logistics_orderSn = findViewById(R.id.tv_logistics_orderSn);
		tv_logistics_copy = findViewById(R.id.tv_logistics_copy);
		tv_collector_orderDetail = findViewById(R.id.tv_collector_orderDetail);
		tv_phone_orderDetail = findViewById(R.id.tv_phone_orderDetail);
		tv_address_orderDetail = findViewById(R.id.tv_address_orderDetail);
		ll_goods = findViewById(R.id.ll_goods);
		tv_freight = findViewById(R.id.tv_freight);
		tv_amountPay = findViewById(R.id.tv_amountPay);
		tv_tip = findViewById(R.id.tv_tip);
		tv_orderSn = findViewById(R.id.tv_orderSn);
		tv_payTime = findViewById(R.id.tv_payTime);
		ll_receiptTime = findViewById(R.id.ll_receiptTime);
		tv_receiptTime = findViewById(R.id.tv_receiptTime);
		ll_bottom_orderDetail = findViewById(R.id.ll_bottom_orderDetail);
		tv_back_orderDetail = findViewById(R.id.tv_back_orderDetail);
		tv_sureReceipt_orderDetail = findViewById(R.id.tv_sureReceipt_orderDetail);
		tv_cancleOrder_orderDetail = findViewById(R.id.tv_cancleOrder_orderDetail);
		tv_payOrder_orderDetail = findViewById(R.id.tv_payOrder_orderDetail);
		ll_return = findViewById(R.id.ll_return);
		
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
		
		tv_logistics_copy.setOnClickListener(this);
		tv_back_orderDetail.setOnClickListener(this);
		tv_sureReceipt_orderDetail.setOnClickListener(this);
		tv_cancleOrder_orderDetail.setOnClickListener(this);
		tv_payOrder_orderDetail.setOnClickListener(this);
		
		// First load; the handler still calls finishRefresh on the result even though no pull
		// started it.
		getOrderDetail(orderSn);
	}

	@Override
	public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
		super.initRefresh(refreshLayout, context);
		// Only pull-down is enabled, since the detail is a single object with nothing to page.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(refreshLayout1 -> {
			doRefresh();
		});
	}

	@Override
	public void doRefresh() {
		super.doRefresh();
		getOrderDetail(orderSn);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.tv_logistics_copy:
				copyLogisticsOrderSn();
				break;
				
			case R.id.tv_back_orderDetail:
				finish();
				break;
				
			case R.id.tv_sureReceipt_orderDetail:
				// Sends oid from the last successful parse, not the order number held in orderSn.
				showWarnReceiptOrder(uid,oid);
				break;
				
			case R.id.tv_cancleOrder_orderDetail:
				showWarnCancleOrder(uid,oid);
				break;
				
			case R.id.tv_payOrder_orderDetail:
				// Pays by the order number from the intent, not by the server id in oid.
				go2PayActivity(uid,orderSn);
				break;
		}
	}

	private void copyLogisticsOrderSn() {
		// Copies whatever the view shows, which setLogistics fills only for status 2 or 3.
		String text = tv_logistics_orderSn.getText().toString();
		ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cmb.setPrimaryClip(ClipData.newPlainText("code", text));
		showToast("复制成功");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes come in failure/success pairs: 0/1 for the detail, 2/3 for cancel, 4/5 for
			// receipt; success messages carry the raw body string in obj.
			switch (msg.what){
				case 0:
					// Ends the pull animation as failed so the layout does not stay in its
					// refreshing state.
					refreshLayout.finishRefresh(false);
					showToast("获取订单失败");
					break;
					
				case 1:
					refreshLayout.finishRefresh(true);
					String orderJson = (String) msg.obj;
					parseOrderDetail(orderJson);
					break;
					
				case 2:
					showToast("取消失败");
					break;
					
				case 3:
					String cancleJson = (String) msg.obj;
					parseCancleOrder(cancleJson);
					break;
					
				case 4:
					showToast("确认收货失败");
					break;
					
				case 5:
					String receiptJson = (String) msg.obj;
					parseReceipt(receiptJson);
					break;
			}
		}
	};

	/**
	 * Status 0 to 3 show awaiting payment, awaiting shipment, awaiting receipt and completed; 4, 5
	 * and any other value hide the label.
	 */
	private void setHeaderData(int status,String amount){
		// The amount is inserted exactly as the server sent it, with no formatting or rounding.
		tv_totalPrice_orderDetail.setText("订单金额（含运费）: ¥"+amount);
		if(status == 0){
			tv_status_orderDetail.setVisibility(View.VISIBLE);
			tv_status_orderDetail.setText("待支付");
		}else if(status == 1){
			tv_status_orderDetail.setVisibility(View.VISIBLE);
			tv_status_orderDetail.setText("待发货");
		}else if(status == 2){
			tv_status_orderDetail.setVisibility(View.VISIBLE);
			tv_status_orderDetail.setText("待收货");
		}else if(status == 3){
			tv_status_orderDetail.setVisibility(View.VISIBLE);
			tv_status_orderDetail.setText("已完成");
		}else if(status == 4){
			tv_status_orderDetail.setVisibility(View.GONE);
		}else if(status == 5){
			tv_status_orderDetail.setVisibility(View.GONE);
		}else{
			tv_status_orderDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * The tracking block is shown only for status 2 and 3; the return row is hidden for 0 and
	 * shown for 1, 2 and 3.
	 */
	private void setLogistics(int status,String logisticsName,String logisticsOrderSn){
		if(status == 0){
			rl_logistics.setVisibility(View.GONE);
			ll_return.setVisibility(View.GONE);
		}else if(status == 1){
			rl_logistics.setVisibility(View.GONE);
			ll_return.setVisibility(View.VISIBLE);
		}else if(status == 2){
			rl_logistics.setVisibility(View.VISIBLE);
			tv_logistics_company.setText(""+logisticsName);
			tv_logistics_orderSn.setText(""+logisticsOrderSn);
			ll_return.setVisibility(View.VISIBLE);
		}else if(status == 3){
			rl_logistics.setVisibility(View.VISIBLE);
			tv_logistics_company.setText(""+logisticsName);
			tv_logistics_orderSn.setText(""+logisticsOrderSn);
			ll_return.setVisibility(View.VISIBLE);
		}else if(status == 4){
			rl_logistics.setVisibility(View.GONE);
		}else if(status == 5){
			rl_logistics.setVisibility(View.GONE);
		}else{
			rl_logistics.setVisibility(View.GONE);
		}
	}

	private void setAddressData(String collector,String phone,String address){
		tv_collector_orderDetail.setText(""+collector);
		tv_phone_orderDetail.setText(""+phone);
		tv_address_orderDetail.setText(""+address);
	}

	/**
	 * All rows are removed first, so each refresh rebuilds the goods list instead of appending to
	 * it.
	 */
	private void setGoodsData(List<OrderListGoodsBean> list){
		ll_goods.removeAllViews();
		for (int i  = 0; i < list.size(); i++){
			OrderListGoodsBean bean = list.get(i);
			int count = bean.getNumber();
			String goodsUrl = bean.getImage();
			String goodsName = bean.getTitle();
			String goodsPrice = bean.getPrice();
			// Inflated without a parent, so the XML root layout params are dropped and full-width,
			// wrap-height params are set explicitly below.
			@SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.item_goods_order_detail,null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0,0,0,0);
			view.setLayoutParams(params);
			ImageView img_goods = view.findViewById(R.id.img_goods_orderDetail);
			TextView tv_goodsName = view.findViewById(R.id.tv_goodsName_orderDetail);
			TextView tv_goodsPrice = view.findViewById(R.id.tv_goodsPrice_orderDetail);
			TextView tv_goodsCount = view.findViewById(R.id.tv_goodsCount_orderDetail);

			imageLoader.displayImage(context,goodsUrl,img_goods);
			tv_goodsName.setText(""+goodsName);
			tv_goodsPrice.setText("￥"+goodsPrice);
			tv_goodsCount.setText("×"+count);

			ll_goods.addView(view);
		}
	}

	/**
	 * The tip falls back to a fixed placeholder when the remark is null or empty.
	 */
	private void setFreightAndPay(String freight,String amount,String tip){
		tv_freight.setText("￥"+freight);
		tv_amountPay.setText("￥"+amount);
		if(!TextUtils.isEmpty(tip)){
			tv_tip.setText(tip);
		}else{
			tv_tip.setText("无备注信息");
		}
	}

	private void setOrderSnAndTime(int status,String orderSn,String payTime,String recTime){
		tv_orderSn.setText(""+orderSn);
		tv_payTime.setText(""+payTime);
		// The receipt time row appears only for status 3; every other value hides it.
		if(status == 0){
			ll_receiptTime.setVisibility(View.GONE);
		}else if(status == 1){
			ll_receiptTime.setVisibility(View.GONE);
		}else if(status == 2){
			ll_receiptTime.setVisibility(View.GONE);
		}else if(status == 3){
			ll_receiptTime.setVisibility(View.VISIBLE);
			tv_receiptTime.setText(""+recTime);
		}else if(status == 4){
			ll_receiptTime.setVisibility(View.GONE);
		}else if(status == 5){
			ll_receiptTime.setVisibility(View.GONE);
		}else{
			ll_receiptTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Button matrix: 0 shows cancel and pay, 1 and 3 show back, 2 shows confirm receipt, and 4, 5
	 * or unknown values hide the whole bar. For example, status 2 leaves only
	 * tv_sureReceipt_orderDetail visible.
	 */
	private void setBottomStatus(int status){
		if(status == 0){
			ll_bottom_orderDetail.setVisibility(View.VISIBLE);
			tv_back_orderDetail.setVisibility(View.GONE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.VISIBLE);
			tv_payOrder_orderDetail.setVisibility(View.VISIBLE);
		}else if(status == 1){
			ll_bottom_orderDetail.setVisibility(View.VISIBLE);
			tv_back_orderDetail.setVisibility(View.VISIBLE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}else if(status == 2){
			ll_bottom_orderDetail.setVisibility(View.VISIBLE);
			tv_back_orderDetail.setVisibility(View.GONE);
			tv_sureReceipt_orderDetail.setVisibility(View.VISIBLE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}else if(status == 3){
			ll_bottom_orderDetail.setVisibility(View.VISIBLE);
			tv_back_orderDetail.setVisibility(View.VISIBLE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}else if(status == 4){
			ll_bottom_orderDetail.setVisibility(View.GONE);
			tv_back_orderDetail.setVisibility(View.GONE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}else if(status == 5){
			ll_bottom_orderDetail.setVisibility(View.GONE);
			tv_back_orderDetail.setVisibility(View.GONE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}else{
			ll_bottom_orderDetail.setVisibility(View.GONE);
			tv_back_orderDetail.setVisibility(View.GONE);
			tv_sureReceipt_orderDetail.setVisibility(View.GONE);
			tv_cancleOrder_orderDetail.setVisibility(View.GONE);
			tv_payOrder_orderDetail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the order number as "id" together with the stored user id, and routes the result to
	 * handler codes 0 or 1.
	 */
	private void getOrderDetail(String orderSn){
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<RequestParams> params = new ArrayList<>();
				params.add(new RequestParams("id",orderSn));
				// This uid shadows the field; both hold the id saved in SpUtils.
				int uid = (int) SpUtils.get(context,"id",-1);
				params.add(new RequestParams("uid",""+uid));
				OkHttpUtils.doGet("https://shop.example/api/order/getorder", params, new Callback() {
					// OkHttp calls these callbacks on its own thread, so they only post messages
					// and never touch views.
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read here, off the main thread, and passed on as a string in
						// the message.
						String json = response.body().string();
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = json;
						handler.sendMessage(message);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Code 1 fills every section, code 0 shows the server msg, and any other code changes nothing
	 * on screen.
	 */
	private void parseOrderDetail(String orderJson){
		Log.i("testtest", "parseOrderDetail:"+orderJson);
		try {
			JSONObject dataJson = new JSONObject(orderJson);
			int code = dataJson.getInt("code");
			if(code == 1){
				JSONObject data = dataJson.getJSONObject("data");
				int id = data.getInt("id");
				// Stored for the cancel and receipt requests, which identify the order by this id
				// instead of by trade_no.
				oid = id;
				String tradeNo = data.getString("trade_no");
				String total = data.getString("total");
				int status = data.getInt("status");
				String courier = data.getString("courier");
				String express = data.getString("express");
				String timestamp = data.getString("timestamp");
				String receiptTime = data.getString("receipt_time");
				String freight = data.getString("freight");
				String remarks = data.getString("remarks");
				// Any missing key here or above throws JSONException, which skips all the set
				// calls below, so the screen keeps its previous content.
				JSONObject addressObject = data.getJSONObject("address");
				String name = addressObject.getString("username");
				String phone = addressObject.getString("phone");
				String province = addressObject.getString("province");
				String city = addressObject.getString("city");
				String area = addressObject.getString("area");
				String address = addressObject.getString("address");
				JSONArray goodsArr = data.getJSONArray("goods");
				// With an empty array list_goods is not cleared, so setGoodsData below redraws the
				// items from the previous load.
				if(goodsArr != null && goodsArr.length() > 0){
					list_goods.clear();
					for (int i = 0; i < goodsArr.length(); i++){
						JSONObject goodsJson = (JSONObject) goodsArr.get(i);
						int number = goodsJson.getInt("number");
						String image = goodsJson.getString("image");
						String title = goodsJson.getString("title");
						String total_money = goodsJson.getString("total_money");
						String price = goodsJson.getString("price");
						// Each bean carries the order-level id, status and trade number next to
						// its own item fields.
						OrderListGoodsBean bean = new OrderListGoodsBean(id,status,number,image,title,total_money,price,tradeNo);
						list_goods.add(bean);
					}
				}
				// Every section is driven by the same status value, so one response sets a
				// consistent header, logistics block, time row and button bar.
				setHeaderData(status,total);
				setLogistics(status,courier,express);
				// Parts are joined with no separator; province "A", city "B", area "C" and address
				// "D" display as "ABCD".
				setAddressData(name,phone,province+city+area+address);
				setGoodsData(list_goods);
				// The order total is shown as the paid amount as well as in the header.
				setFreightAndPay(freight,total,remarks);
				setOrderSnAndTime(status,tradeNo,timestamp,receiptTime);
				setBottomStatus(status);
			}else if(code == 0){
				String msg = dataJson.getString("msg");
				showToast(""+msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateErr(e);
		}
	}

	/**
	 * Finishes this screen after starting payment, so returning from the pay screen does not come
	 * back to this detail.
	 */
	private void go2PayActivity(int uid,String orderNo){
		Intent toPayIntent = new Intent(context,PayOrderActivity.class);
		toPayIntent.putExtra("uid",uid);
		toPayIntent.putExtra("orderId",orderNo);
		startActivity(toPayIntent);
		finish();
	}

	/**
	 * The first button listener only dismisses; the second dismisses and sends the cancel request.
	 */
	private void showWarnCancleOrder(int uid,int id){
		NormalDialog dialog = new NormalDialog(context);
		dialog.content("确定取消该订单？")
				.style(NormalDialog.STYLE_TWO)
				.titleTextSize(23)
				.showAnim(DialogUtils.mBasIn)
				.dismissAnim(DialogUtils.mBasOut).show();
		dialog.setOnBtnClickL(
				() -> dialog.dismiss(),
				() -> {
					dialog.dismiss();
					doCancleOrder(uid,id);
				});
	}

	/**
	 * Posts uid and the server order id, and routes the result to handler codes 2 or 3.
	 */
	private void doCancleOrder(int uid,int id){
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<RequestParams> params = new ArrayList<>();
				params.add(new RequestParams("uid",""+uid));
				params.add(new RequestParams("id",""+id));
				OkHttpUtils.doPost(StringUtil.cancleOrder, params, new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String json = response.body().string();
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = json;
						handler.sendMessage(message);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Shows the server msg for any parsed code, and broadcasts OrderChangedEvent only on code 1 so
	 * other screens reload their orders.
	 */
	private void parseCancleOrder(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			String msg = jsonObject.getString("msg");
			showToast(""+msg);
			if(code == 1){
				EventBus.getDefault().post(new OrderChangedEvent());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateErr(e);
		}
		// Reloads the detail whether the cancel succeeded, failed or could not be parsed, so the
		// status and buttons shown match the server.
		doRefresh();
	}

	/**
	 * Same two-button pattern as the cancel dialog; only the second listener sends the request.
	 */
	private void showWarnReceiptOrder(int uid,int id){
		NormalDialog dialog = new NormalDialog(context);
		dialog.content("确定收到了吗？")
				.style(NormalDialog.STYLE_TWO)
				.titleTextSize(23)
				.showAnim(DialogUtils.mBasIn)
				.dismissAnim(DialogUtils.mBasOut).show();
		dialog.setOnBtnClickL(
				() -> dialog.dismiss(),
				() -> {
					dialog.dismiss();
					doReceipt(uid,id);
				});
	}

	/**
	 * Posts uid and the server order id, and routes the result to handler codes 4 or 5.
	 */
	private void doReceipt(int uid,int id){
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<RequestParams> params = new ArrayList<>();
				params.add(new RequestParams("uid",""+uid));
				params.add(new RequestParams("id",""+id));
				OkHttpUtils.doPost(StringUtil.doReceipt, params, new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(4);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String json = response.body().string();
						Message message = handler.obtainMessage();
						message.what = 5;
						message.obj = json;
						handler.sendMessage(message);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Mirrors parseCancleOrder: toast the msg, broadcast OrderChangedEvent only on code 1, then
	 * always reload the detail.
	 */
	private void parseReceipt(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			String msg = jsonObject.getString("msg");
			showToast(""+msg);
			if(code == 1){
				EventBus.getDefault().post(new OrderChangedEvent());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateErr(e);
		}
		doRefresh();
	}
}
