/*
 * Runs a confirm-order screen for one goods item: it reads the goods id from the launching intent,
 * fetches the item's title, price, image and any saved delivery address, then fetches the freight,
 * and finally submits an order that opens the payment screen. Each request runs on a new thread
 * and posts its outcome to the shared handler by message code, so parsing and view updates happen
 * on the thread that built the activity. Unit price, freight and the picked quantity live in
 * fields and are combined each time a total is shown. An address id must come from the page data
 * or a ChoiceAddressEvent before an order can be placed.
 */
package com.ky.youke.activity.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.activity.mine.ChoiceAddressActivity;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.AddressBean;
import com.ky.youke.custom.NumberPickerView;
import com.ky.youke.event.ChoiceAddressEvent;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 确认订单
* */
public class ConfigOrderActivity extends BaseActivity {
	
	private TitleBar titleBar;
	private LinearLayout ll_add_address;
	private RelativeLayout rl_address;
	
	private TextView tv_address;
	private TextView tv_tel;
	private TextView tv_address_address;
	
	private ImageView img_goods;
	private TextView tv_goodsName;
	private TextView tv_goodsPrice;
	private NumberPickerView numberPickerView;
	private TextView tv_money_confirmOrder;
	private TextView tv_yunfei;
	private TextView tv_pay_now;
	
	private TextView tv_payPrice;
	private TextView tv_tip;
	
	private Context context = this;
	private GlideImageLoader imageLoader = new GlideImageLoader();
	
	/**
	 * goodsId stays -1 when the intent has no "goodsid" extra; addressId uses -1 to mean no
	 * address yet, which blocks the pay button.
	 */
	private int goodsId = -1;
	private int addressId = -1;
	/**
	 * Both start at zero, so a total shown before the page data or freight response arrives leaves
	 * that part out.
	 */
	private float onePrice = 0f;
	private int freight = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_config_order);
		
		Intent intent = getIntent();
		goodsId = intent.getIntExtra("goodsid", -1);
		
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		titleBar = findViewById(R.id.tb_configOrder);
		ll_add_address = findViewById(R.id.ll_add_address);
		rl_address = findViewById(R.id.rl_address);
		
		tv_address = findViewById(R.id.tv_address);
		tv_tel = findViewById(R.id.tv_tel);
		tv_address_address = findViewById(R.id.tv_address_address);
		img_goods = findViewById(R.id.img_goods);
		tv_goodsName = findViewById(R.id.tv_goodsName);
		tv_goodsPrice = findViewById(R.id.tv_goodsPrice);
		numberPickerView = findViewById(R.id.numberPicker);
		tv_money_confirmOrder = findViewById(R.id.tv_money_confirmOrder);
		tv_yunfei = findViewById(R.id.tv_yunfei);
		tv_pay_now = findViewById(R.id.tv_pay_now);
		tv_payPrice = findViewById(R.id.tv_payPrice);
		
		tv_tip = findViewById(R.id.tv_tip);
		
		// 设置最大库存（固定值）
		numberPickerView.setCurrentInventory(5)	// 设置当前库存
						.setMinDefaultNum(1)	// 设置最小的默认数量
						.setCurrentNum(1)	// 设置当前数量
						.setmOnClickInputListener(new NumberPickerView.OnClickInputListener() {
			@Override
			public void onWarningMaxInput(int maxLimit) {
				ToastUtil.showToast_S(context, "超过最大限制量");
			}
			
			@Override
			public void onWarningMinInput(int minLimit) {
			}
			
			@Override
			public void onWarningForInventory(int inventory) {
				ToastUtil.showToast_S(context, "超过最大库存");
			}
			
			// Recomputes both totals from the picked count; for example unit price 12.5, 3 units
			// and freight 6 give 37.5 + 6 = 43.5, shown as "￥43.50".
			@Override
			public void onInput(int currentNumber) {
				// 更新ui
				float money = onePrice * currentNumber;
				
				// The pattern keeps two decimals and at least one integer digit, so 0.5 prints as
				// "0.50".
				DecimalFormat df = new DecimalFormat("##0.00");
				String string = df.format(money + freight);
				
				tv_money_confirmOrder.setText("￥" + string);
				
				tv_payPrice.setText("￥" + string);
			}
		});
		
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
		
		ll_add_address.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_pay_now.setOnClickListener(this);
		
		// Only the page data is requested here; freight is requested after the page data is
		// parsed, so onePrice is already set when the freight total is computed.
		getPageData(goodsId);
		
		// 去获取最大库存量
		getStock(goodsId);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int i = v.getId();
		
		// Both the empty-address prompt and the filled address card open the chooser with the
		// current id.
		if (i == R.id.ll_add_address) {
			go2ChoiceAddress(addressId);
		}
		else if (i == R.id.rl_address) {
			go2ChoiceAddress(addressId);
		}
		else if (i == R.id.tv_pay_now) {
			// Still -1 when neither the page data nor an address event supplied an address.
			if (addressId == -1) {
				showToast("请选择收货地址");
				return;
			}
			int num = numberPickerView.getNumText();
			
			// The remark text is sent as typed, possibly empty.
			doOrder(goodsId, num, addressId, tv_tip.getText().toString());
		}
	}
	
	/**
	 * The chosen address does not come back as an activity result; it arrives through
	 * choiceAddress.
	 */
	private void go2ChoiceAddress(int AddressId) {
		Intent intent = new Intent(context, ChoiceAddressActivity.class);
		intent.putExtra("addressId", AddressId);
		startActivity(intent);
	}
	
	/**
	 * Receives the address picked elsewhere, keeps its id for the order, and joins province, city,
	 * area and street with no separator for display.
	 */
	@Subscribe
	public void choiceAddress(ChoiceAddressEvent event) {
		
		AddressBean addressBean = event.getAddress();
		
		int id = addressBean.getId();
		String username = addressBean.getUsername();
		String phone = addressBean.getPhone();
		String province = addressBean.getProvince();
		String city = addressBean.getCity();
		String area = addressBean.getArea();
		String address = addressBean.getAddress();
		
		this.addressId = id;
		
		updateAddressData(true, username, phone, province + city + area + address);
	}
	
	private void getPageData(int goodsId) {
		new Thread(){
			@Override public void run() {
				super.run();
				
				// The user id is read from SpUtils under "id", defaulting to -1.
				long uid = (int) SpUtils.get(context, "id", -1);
				
				List<RequestParams> list = new ArrayList<>();
				list.add(new RequestParams("goodsid", goodsId + ""));
				list.add(new RequestParams("uid", uid + ""));
				
				// The callbacks only post to the handler: code 0 on network failure, code 1
				// carrying the raw response body.
				OkHttpUtils.doGet("https://shop.example/api/order/confirmorder",
						list, new Callback() {
					@Override public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(0);
					}
					
					@Override public void onResponse(Call call, Response response) throws IOException {
						// The body is read to a string on the callback thread so the handler
						// receives plain text.
						String s = response.body().string();
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = s;
						handler.sendMessage(msg);
					}
				});
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 0:
					showToast("获取数据失败");
					break;
				case 1:
					String s1 = (String) msg.obj;
					parsePageData(s1);
					break;
				case 2:
					showToast("下单失败");
					break;
				case 3:
					String s = (String) msg.obj;
					parseOrder(s);
					break;
					
				case 4:
					String s4 = (String) msg.obj;
					parseFreightData(s4);
					break;
				case 5:
					ToastUtil.showToast_L(ConfigOrderActivity.this, "获取运费信息失败");
					break;
			}
		}
	};
	
	private void parsePageData(String s1) {
		try {
			JSONObject jsonObject = new JSONObject(s1);
			int code = jsonObject.getInt("code");
			
			// Any other code leaves the screen unchanged with no message.
			if (code == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				String title = data.getString("title");
				String price = data.getString("price");
				String image = data.getString("image");
				
				// The address is first read as a string only to test for emptiness; when not empty
				// it is read again as an object, and a value that is not an object throws
				// JSONException into the catch.
				String address = data.getString("address");
				
				// Thousands separators are stripped before parsing, so "1,299.50" becomes 1299.5;
				// the stripped string is also the one updateGoods displays.
				if (price.contains(",")) {
					price = price.replaceAll(",", "");
				}
				onePrice = Float.parseFloat(price);
				if (address == null || address.equals("")) {
					updateAddressData(false, null, null, null);
				}
				else {
					JSONObject json = data.getJSONObject("address");
					addressId = json.getInt("id");
					String username = json.getString("username");
					String phone = json.getString("phone");
					String province = json.getString("province");
					String city = json.getString("city");
					String area = json.getString("area");
					String add = json.getString("address");
					updateAddressData(true, username, phone, province + city + area + add);
				}
				
				// Must follow the assignment of onePrice, since updateGoods formats that field.
				updateGoods(title, price, image);
				
				// 去获取运费
				getFreight();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateErr(e);
		}
	}
	
	private void getFreight() {
		new Thread() {
			@Override public void run() {
				super.run();
				long uid = (int) SpUtils.get(context, "id", -1);
				
				List<RequestParams> list = new ArrayList<>();
				list.add(new RequestParams("uid", uid + ""));
				// The freight request sends only the user id and posts code 5 on failure or code 4
				// with the body.
				OkHttpUtils.doGet("https://shop.example" + Constant.POST_FREIGHT, list, new Callback() {
					@Override public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(5);
					}
					
					@Override public void onResponse(Call call, Response response) throws IOException {
						String s = response.body().string();
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = s;
						handler.sendMessage(msg);
					}
				});
			}
		}.start();
	}
	
	private void parseFreightData(String s4) {
		try {
			JSONObject jsonObject = new JSONObject(s4);
			// The opt getters read a missing code as 0 and a missing msg as an empty string, so
			// such a reply shows msg as a toast.
			int code = jsonObject.optInt("code");
			String msg = jsonObject.optString("msg");
			
			if (code == 1) {
				JSONObject data = jsonObject.optJSONObject("data");
				// A missing freight key gives 0; the stored value is reused by later onInput
				// totals.
				freight = data.optInt("freight");
				updateFreight(freight);
			}
			else {
				ToastUtil.showToast_L(this, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast_L(this, "获取运费信息失败");
		}
	}
	
	/**
	 * Refreshes the freight label and only the amount to pay; for example unit price 12.5, 2 units
	 * and freight 6 give "￥31.00".
	 */
	private void updateFreight(int freight) {
		tv_yunfei.setText("" + freight);
		
		DecimalFormat df = new DecimalFormat("##0.00");
		String price = df.format(onePrice * numberPickerView.getNumText() + freight);
		
		tv_payPrice.setText("￥" + price);
	}
	
	/**
	 * 更新商品
	 * */
	private void updateGoods(String title, String price, String image) {
		imageLoader.displayImage(context, image, img_goods);
		
		tv_goodsName.setText("" + title);
		tv_goodsPrice.setText("￥" + price);
		DecimalFormat df = new DecimalFormat("##0.00");
		// Shows the unit price alone as the total, matching the picker's starting count of 1;
		// freight is added later by updateFreight.
		String s = df.format(onePrice);
		tv_money_confirmOrder.setText("￥" + s);
		
		tv_payPrice.setText("￥" + s);
	}
	
	/**
	 * isYes switches between the add-address prompt and the filled address card; when false the
	 * text arguments are ignored, so callers pass null.
	 */
	private void updateAddressData(boolean isYes, String name, String tel, String address) {
		if (isYes) {
			ll_add_address.setVisibility(View.GONE);
			rl_address.setVisibility(View.VISIBLE);
			
			tv_address.setText("收货人：" + name);
			tv_tel.setText("" + tel);
			tv_address_address.setText("" + address);
		}
		else {
			ll_add_address.setVisibility(View.VISIBLE);
			rl_address.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The arguments are captured at click time; the request posts code 2 on network failure or
	 * code 3 with the body.
	 */
	private void doOrder(int goodsId, int num, int addressId, String tip) {
		
		new Thread() {
			@Override public void run() {
				super.run();
				
				// 请求网络
				long userId = (int) SpUtils.get(context, "id", -1);
				
				List<RequestParams> list = new ArrayList<>();
				list.add(new RequestParams("uid", userId + ""));
				list.add(new RequestParams("goodsid", goodsId + ""));
				list.add(new RequestParams("num", num + ""));
				// The address id is sent under the key "address", and the remark under "remarks".
				list.add(new RequestParams("address", addressId + ""));
				list.add(new RequestParams("remarks", tip));
				
				OkHttpUtils.doPost("https://shop.example/api/order/setorder",
						list, new Callback() {
					@Override public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(2);
					}
					
					@Override public void onResponse(Call call, Response response) throws IOException {
						String s = response.body().string();
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = s;
						handler.sendMessage(msg);
					}
				});
			}
		}.start();
	}
	
	// 下单完成
	private void parseOrder(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			int code = jsonObject.getInt("code");
			
			// Code 1 treats the data string as the order id, code 0 shows the server message, and
			// any other code does nothing.
			if (code == 1) {
				String data = jsonObject.getString("data");
				
				go2PayActivity(data);
			}
			else if (code == 0) {
				showToast("" + jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateErr(e);
		}
	}
	
	/**
	 * finish after starting the payment screen removes this screen, so going back from payment
	 * does not return to the confirmed order.
	 */
	private void go2PayActivity(String orderId) {
		Intent intent = new Intent(context, PayOrderActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * 获取库存
	 * */
	private void getStock(int goodsId) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
