/*
 * Form screen for adding a delivery address. initView wires the views and loads the bundled
 * province, city and district JSON into parallel nested lists. Tapping the address field opens a
 * three-level linked picker fed by the name lists, and the chosen indexes are mapped back onto the
 * bean lists to fill the province, city and area fields. Save checks the inputs, then posts them
 * with BjOkHttpClient, and the callback forwards the result to the main-thread handler. On success
 * parseSave announces AddressChangedEvent and closes the screen.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.OptionsPickerView;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mine.AreaBean;
import com.ky.youke.bean.mine.CityBean;
import com.ky.youke.bean.mine.ProvinceBean;
import com.ky.youke.event.AddressChangedEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.CheckNumberUtil;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressActivity extends BaseActivity {

    /**
     * Holds the activity itself, for the picker builder and the toast.
     */
    private Context context = this;

    private TitleBar titleBar;
    private EditText et_collector, et_phone, et_detailAddress;
    private TextView tv_address, tv_save;
    private ImageView img_address;
    private Switch sw;

    /**
     * The bean and string lists are filled in the same loop so their indexes line up.
     * list_city.get(i) holds the cities of list_province.get(i), and list_area.get(i).get(j) holds
     * the districts of city j in that province.
     */
    private List<ProvinceBean> list_province = new ArrayList<>();
    private List<List<CityBean>> list_city = new ArrayList<>();
    private List<List<List<AreaBean>>> list_area = new ArrayList<>();

    /**
     * The picker displays these name lists, and the indexes it returns are read against the bean
     * lists above.
     */
    private List<String> list_provinceStr = new ArrayList<>();
    private List<List<String>> list_cityStr = new ArrayList<>();
    private List<List<List<String>>> list_areaStr = new ArrayList<>();

    /**
     * -1 when the launching intent has no "uid" extra.
     */
    private int uid = -1;
    /**
     * Set only by the picker callback and empty until a choice is made.
     */
    private String province = "", city = "", area = "";

    /**
     * Values of Message.what that handler switches on.
     */
    private final int MSG_SAVE_FAIL = 100, MSG_SAVE_SUCCESS = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_new_address);
        uid = this.getIntent().getIntExtra("uid", -1);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_addNewAddress);
        et_collector = findViewById(R.id.et_collector_addNewAddress);
        et_phone = findViewById(R.id.et_phone_addNewAddress);
        tv_address = findViewById(R.id.tv_address_addNewAddress);
        img_address = findViewById(R.id.img_address_addNewAddress);
        et_detailAddress = findViewById(R.id.et_detailAddress_addNewAddress);
        sw = findViewById(R.id.sw_addNewAddress_setDefault);
        tv_save = findViewById(R.id.tv_save_addNewAddress);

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

        tv_address.setOnClickListener(this);
        img_address.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Runs synchronously during setup, so the lists are filled before the user can open the
        // picker.
        initAddressData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_address_addNewAddress:
            case R.id.img_address_addNewAddress:
                checkAddressPicker(tv_address);
                break;
            case R.id.tv_save_addNewAddress:
                getAllData();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the whole raw resource into one string and parses it. A read or parse error is only
     * printed, which leaves the lists empty or partly filled, and the picker then shows its
     * "nothing to choose" toast. The stream is closed in finally in every case.
     */
    private void initAddressData() {
        //加载json文本信息
        InputStream inputStream = getResources().openRawResource(R.raw.address);
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are joined with no separator, which JSON tolerates as long as no string value
            // spans a line break.
            StringBuffer sb = new StringBuffer("");
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                //解析省市区的json数据并显示在相应的地址选择栏上
                String JsonData = sb.toString().trim();
                parseAddress(JsonData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException el) {
            el.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an "address" array of objects with "text", "value" and a "children" array of cities,
     * each city having its own "children" array of districts. getString and getJSONArray throw on
     * a missing key, so parsing stops at the first incomplete entry and keeps the entries already
     * added.
     */
    private void parseAddress(String JsonData) {
        try {
            JSONObject obj = new JSONObject(JsonData);
            JSONArray addressArray = obj.getJSONArray("address");
            for (int i = 0; i < addressArray.length(); i++) {
                //省
                JSONObject proviceObj = (JSONObject) addressArray.get(i);
                String province = proviceObj.getString("text");
                String province_value = proviceObj.getString("value");
                ProvinceBean provinceBean = new ProvinceBean(province, province_value);
                // The province's index in list_province and list_provinceStr is the index the
                // picker reports as options1.
                list_province.add(provinceBean);

                list_provinceStr.add(province);

                List<CityBean> cityBeanList = new ArrayList<>();
                List<String> cityStr = new ArrayList<>();
                List<List<AreaBean>> areaBeanList = new ArrayList<>();
                List<List<String>> areaStr = new ArrayList<>();

                JSONArray childrenArray = proviceObj.getJSONArray("children");
                //市
                for (int j = 0; j < childrenArray.length(); j++) {
                    JSONObject childrenObj_city = (JSONObject) childrenArray.get(j);
                    String city = childrenObj_city.getString("text");
                    String city_value = childrenObj_city.getString("value");
                    CityBean cityBean = new CityBean(city, city_value);
                    cityBeanList.add(cityBean);
                    cityStr.add(city);

                    List<AreaBean> areaBeans = new ArrayList<>();
                    List<String> area = new ArrayList<>();

                    JSONArray grandchildrenArray = childrenObj_city.getJSONArray("children");
                    //区
                    for (int k = 0; k < grandchildrenArray.length(); k++) {
                        JSONObject childrenObj_area = (JSONObject) grandchildrenArray.get(k);
                        String area_str = childrenObj_area.getString("text");
                        String area_value = childrenObj_area.getString("value");
                        AreaBean areaBean = new AreaBean(area_str, area_value);
                        areaBeans.add(areaBean);
                        area.add(area_str);
                    }
                    areaBeanList.add(areaBeans);
                    areaStr.add(area);
                }
                // These are appended after all of the province's cities are built, so each lands
                // at the same index as its province.
                list_city.add(cityBeanList);
                list_cityStr.add(cityStr);
                list_area.add(areaBeanList);
                list_areaStr.add(areaStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出地区选择器
     */
    private void checkAddressPicker(final TextView tvAddress) {
        // The keyboard is hidden so it does not cover the picker.
        hideSoftKeyboard();

        //条件选择器
        OptionsPickerView build = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1, options2 and options3 index the province, the city within it, and the
                // district within that city. For example, (2, 0, 1) reads province 2, its first
                // city, and that city's second district.
                String province = list_province.get(options1).getProvince();
                String provinceValue = list_province.get(options1).getValue();
                String city = list_city.get(options1).get(options2).getCity();
                String cityValue = list_city.get(options1).get(options2).getValue();
                String area = list_area.get(options1).get(options2).get(options3).getArea();
                String areaValue = list_area.get(options1).get(options2).get(options3).getValue();
                AddNewAddressActivity.this.province = province;
                AddNewAddressActivity.this.city = city;
                AddNewAddressActivity.this.area = area;
                // The label joins the three names with no separator.
                tvAddress.setText(province + city + area);
            }
        })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("请选择所在地")
                .setSubCalSize(14)
                .setTitleSize(18)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setContentTextSize(16)
                .setLinkage(true)
                .setCyclic(false, false, false)
                .setSelectOptions(5, 0, 0)  //设置默认选中项
                .setOutSideCancelable(true)
                .isDialog(false)
                .build();

        //三级选项
        if (list_provinceStr.size() > 0 && list_cityStr.size() > 0 && list_areaStr.size() > 0) {
            // The picker opens only when parsing produced data; otherwise a toast says there is
            // nothing to choose.
            build.setPicker(list_provinceStr, list_cityStr, list_areaStr);
            build.show();
        } else {
            ToastUtil.showToast_S(context, "没有选择可以选");
        }
    }

    /**
     * 编辑地址时点开地址对话框时隐藏软键盘
     */
    public void hideSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取所有输入的数据
     */
    private void getAllData() {
        // The checks run in form order, and the first one that fails shows its prompt and stops
        // the save.
        if (!CheckNumberUtil.checkEditTextIsNull(et_collector)) {
            showToast("请输入收件人");
            return;
        }
        if (!CheckNumberUtil.checkEditTextIsNull(et_phone)) {
            showToast("请输入手机号码");
            return;
        }
        // The address is checked through the label text, which only the picker sets.
        if (!CheckNumberUtil.checkTextViewIsNull(tv_address)) {
            showToast("请选择收货地址");
            return;
        }
        if (!CheckNumberUtil.checkEditTextIsNull(et_detailAddress)) {
            showToast("请输入详细地址");
            return;
        }

        String collector = et_collector.getText().toString();
        String phone = et_phone.getText().toString();
        String detailAddress = et_detailAddress.getText().toString();
        // The switch is sent as is_default: 1 when on, 0 when off.
        int setDefault = 0;
        if (sw.isChecked()) {
            setDefault = 1;
        }

        saveAddress(uid, collector, phone, this.province, this.city, this.area, detailAddress, setDefault);
    }

    /**
     * Builds the form fields and posts them. Each value is prefixed with "" to make it a String,
     * so a null field would be sent as the text "null". Both callbacks only forward to handler.
     */
    private void saveAddress(int id, String name, String phone, String province, String city, String area, String addStr, int setDefault) {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        Map<String, String> map = new HashMap<>();
        // The uid comes from the stored "id" preference, -1 if absent. The cast needs that stored
        // value to be an Integer.
        map.put("uid", "" + (int) SpUtils.get(this, "id", -1));
        map.put("username", "" + name);
        map.put("phone", "" + phone);
        map.put("province", "" + province);
        map.put("city", "" + city);
        map.put("area", "" + area);
        map.put("address", "" + addStr);
        map.put("is_default", "" + setDefault);
        client.post("https://api.shop.example/api/user/setaddress", map, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read on the callback thread, and only the string reaches the main
                // thread.
                String result = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = MSG_SAVE_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_SAVE_FAIL);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_FAIL:
                    showToast("保存失败");
                    break;
                case MSG_SAVE_SUCCESS:
                    String result = (String) msg.obj;
                    parseSave(result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A reply with code 1 counts as saved. The method posts AddressChangedEvent so listeners can
     * reload their addresses, then closes the screen. Another code, invalid JSON or a missing
     * "msg" shows the failure toast and keeps the form open.
     */
    private void parseSave(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String msg = obj.getString("msg");
            // optInt returns 0 when "code" is missing or not numeric, so such a reply counts as a
            // failure.
            if (obj.optInt("code") != 1) {
                showToast("保存失败");
                return;
            }
            EventBus.getDefault().post(new AddressChangedEvent());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("保存失败");
            dateErr(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
