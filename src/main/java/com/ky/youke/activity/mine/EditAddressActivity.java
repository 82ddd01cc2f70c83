/*
 * Shows a form for adding or editing a shipping address and submits it to the server. If the
 * intent carries an AddressBean, the form is prefilled and the bean's id is used. Otherwise the id
 * comes from the "addressId" extra. Region data is read from a raw JSON resource into parallel
 * nested lists, which feed a three-level linked picker; each pick stores the province, city and
 * area names in fields. Saving validates the inputs, then posts them on a background thread. The
 * reply comes back through handler to parseSave, which on success broadcasts AddressChangedEvent
 * and closes the page.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.AddressBean;
import com.ky.youke.bean.mine.AreaBean;
import com.ky.youke.bean.mine.CityBean;
import com.ky.youke.bean.mine.ProvinceBean;
import com.ky.youke.event.AddressChangedEvent;
import com.ky.youke.utils.CheckNumberUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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
 * 新增收货地址页
 * EditAddressActivity
 */
public class EditAddressActivity extends BaseActivity {

    private Context context = this;

    private TitleBar titleBar;

    //收件人姓名
    private EditText et_collector;
    //手机号码
    private EditText et_phone;

    //收货地址
    private TextView tv_address;
    private ImageView img_address;

    //详细地址
    private EditText et_detailAddress;

    //是否设为为默认地址
    private Switch sw;

    //保存
    private TextView tv_save;

    //地址数据解析
    private List<ProvinceBean> list_province = new ArrayList<>();
    /**
     * Parallel region lists: index i is a province, list_city.get(i) holds its cities, and
     * list_area.get(i).get(j) holds the areas of city j. The String lists mirror the bean lists
     * for the picker, so the picker's indices stay valid in both.
     */
    private List<List<CityBean>> list_city = new ArrayList<>();
    private List<List<List<AreaBean>>> list_area = new ArrayList<>();
    private List<String> list_provinceStr = new ArrayList<>();
    private List<List<String>> list_cityStr = new ArrayList<>();
    private List<List<List<String>>> list_areaStr = new ArrayList<>();

    //选择完成的地址
    private String province = "";
    private String city = "";
    private String area = "";

    private AddressBean addressBean = null;

    /**
     * Stays -1 unless the "addressId" extra or addressBean supplies an id; the value is sent as
     * the "id" parameter on save.
     */
    private int address_id = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_new_address);
        // When an address bean is present, initView later replaces this value with the bean's id.
        address_id = getIntent().getIntExtra("addressId",-1);
        addressBean = (AddressBean) getIntent().getSerializableExtra("address");
        initView();
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so network
     * callbacks can hand results here for UI work. what 0 means the request failed; what 1 carries
     * the response body in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    showToast("保存失败");
                    break;
                case 1:
                    String str = (String) msg.obj;
                    parseSave(str);
                    break;
            }
        }
    };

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
        // Edit mode: fills every input from the bean and copies its region names into the
        // selection fields. This lets the user save without reopening the picker.
        if(addressBean!=null){
            et_collector.setText(""+addressBean.getUsername());
            et_phone.setText(""+addressBean.getPhone());
            tv_address.setText(addressBean.getProvince()+addressBean.getCity()+addressBean.getArea());
            et_detailAddress.setText(""+addressBean.getAddress());
            // The switch is on only when is_default equals 1; any other value leaves it off.
            if(addressBean.getIs_default()==1){
                sw.setChecked(true);
            }else{
                sw.setChecked(false);
            }
            province = addressBean.getProvince();
            city = addressBean.getCity();
            area = addressBean.getArea();
            address_id = addressBean.getId();
        }
        // Region data is loaded after the views are bound, so it is ready before the picker can be
        // opened.
        initAddressData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_address_addNewAddress:
            case R.id.tv_address_addNewAddress:
                checkAddressPicker(tv_address);
                break;
            case R.id.tv_save_addNewAddress:
                getAllData();
                break;
        }
    }

    //读取资源的地址json
    private void initAddressData() {
        // readLine drops line breaks, so the lines are joined into one string before parsing. The
        // finally block closes the stream whether reading succeeds or throws.
        InputStream is = this.getResources().openRawResource(R.raw.address);
        try {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            StringBuffer stringBuffer = new StringBuffer(s);
            try {
                while ((s = br.readLine()) != null) {
                    stringBuffer.append(s);
                }
                String add = stringBuffer.toString().trim();
                parseAddress(add);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //解析地址json数据
    private void parseAddress(String data){
        // Expects {"address":[{text,value,children:[{text,value,children:[{text,value}]}]}]}. A
        // JSONException is only logged and stops the parse, leaving the lists holding whatever was
        // added up to that point.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray list1 = jsonObject.getJSONArray("address");
            for(int i=0;i<list1.length();i++){
                JSONObject object = (JSONObject) list1.get(i);
                String province = object.getString("text");
                String provinceValue = object.getString("value");
                ProvinceBean provinceBean = new ProvinceBean(province,provinceValue);
                list_province.add(provinceBean);
                list_provinceStr.add(province);
                List<CityBean> cityList = new ArrayList<>();
                List<String> cityListStr = new ArrayList<>();
                List<List<AreaBean>> areaList1 = new ArrayList<>();
                List<List<String>> areaListStr1 = new ArrayList<>();
                JSONArray list2 = object.getJSONArray("children");
                for(int j=0;j<list2.length();j++){
                    JSONObject object2 = (JSONObject) list2.get(j);
                    String city = object2.getString("text");
                    String cityValue = object2.getString("value");
                    CityBean cityBean = new CityBean(city,cityValue);
                    cityList.add(cityBean);
                    cityListStr.add(city);
                    List<AreaBean> areaList = new ArrayList<>();
                    List<String> areaStr = new ArrayList<>();
                    JSONArray list3 = object2.getJSONArray("children");
                    for(int k=0;k<list3.length();k++){
                        JSONObject object3 = (JSONObject) list3.get(k);
                        String area = object3.getString("text");
                        String areaValue = object3.getString("value");
                        AreaBean areaBean = new AreaBean(area,areaValue);
                        areaList.add(areaBean);
                        areaStr.add(area);
                    }
                    areaList1.add(areaList);
                    areaListStr1.add(areaStr);
                }
                // The per-province lists are appended only after all of that province's cities are
                // read, so index i in each outer list refers to the same province.
                list_city.add(cityList);
                list_cityStr.add(cityListStr);
                list_area.add(areaList1);
                list_areaStr.add(areaListStr1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new picker on each click. The listener receives the selected province, city and
     * area indices and looks them up in the bean lists. It stores only the names and shows them
     * joined, for example province 0, city 1 and area 2 give the text province name + city name +
     * area name.
     */
    private void checkAddressPicker(TextView tv) {
        //省市区选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String str_province = list_province.get(options1).getProvince();
            String provinceValue = list_province.get(options1).getValue();
            String str_city = list_city.get(options1).get(option2).getCity();
            String str_cityValue = list_city.get(options1).get(option2).getValue();
            String str_area = list_area.get(options1).get(option2).get(options3).getArea();
            String str_areaValue = list_area.get(options1).get(option2).get(options3).getValue();
            province = str_province;
            city = str_city;
            area = str_area;
            tv.setText(str_province+str_city+str_area);
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("请选择所在地")//标题
                .setSubCalSize(14)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .setLinkage(true)//设置是否联动
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(5, 0, 0)  //设置默认选中项
                .setOutSideCancelable(true)//点击外部dismiss
                .isDialog(false)//是否显示为对话框样式
                .build();
        // Opens the picker only when region data was parsed; otherwise it shows a toast that there
        // is nothing to choose.
        if (list_provinceStr.size() > 0 && list_cityStr.size() > 0 && list_areaStr.size() > 0) {
            pvOptions.setPicker(list_provinceStr, list_cityStr, list_areaStr);//三级选择器
            pvOptions.show();
        } else {
            ToastUtil.showToast_S(context, "没有选择可以选");
        }
    }

    /**
     * Checks the collector, phone, address text and detail fields in that order. Each check must
     * return true to go on, and the first one that does not shows its own prompt toast. The region
     * sent comes from the province, city and area fields, not from tv_address's text.
     */
    private void getAllData() {
        if(CheckNumberUtil.checkEditTextIsNull(et_collector)){
            if(CheckNumberUtil.checkEditTextIsNull(et_phone)){
                if(CheckNumberUtil.checkTextViewIsNull(tv_address)){
                    if(CheckNumberUtil.checkEditTextIsNull(et_detailAddress)){
                        String collector = et_collector.getText().toString();
                        String phone = et_phone.getText().toString();
                        String address = et_detailAddress.getText().toString();
                        // The switch maps to 1 when on and 0 when off.
                        int is_default = 0;
                        if(sw.isChecked()){
                            is_default = 1;
                        }
                        saveAddress(collector,phone,province,city,area,address,is_default,address_id);
                    }else{
                        showToast("请输入详细地址");
                    }
                }else{
                    showToast("请选择收货地址");
                }
            }else{
                showToast("请输入手机号码");
            }
        }else{
            showToast("请输入收件人");
        }
    }

    /**
     * Runs on a new thread so building the request does not block the UI. The uid is read from
     * SpUtils key "id", with -1 if absent. All values are sent as strings.
     */
    private void saveAddress(String collect, String phone, String province,
                             String city, String area, String address, int is_default,int id) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                int uid = (int) SpUtils.get(context, "id", -1);
                list.add(new RequestParams("uid", ""+uid));
                list.add(new RequestParams("username", collect));
                list.add(new RequestParams("phone", phone));
                list.add(new RequestParams("province", province));
                list.add(new RequestParams("city", city));
                list.add(new RequestParams("area", area));
                list.add(new RequestParams("address", address));
                list.add(new RequestParams("is_default", ""+is_default));
                list.add(new RequestParams("id", ""+id));
                OkHttpUtils.doPost("https://app.example/api/user/saveaddress", list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure only sends what 0, so the main thread shows the
                        // "save failed" toast.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, then passed to handler with
                        // what 1, so parseSave runs on the main thread.
                        String str = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = str;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Success requires code 1. It then toasts, posts AddressChangedEvent for other listeners and
     * finishes the activity. A missing code reads as 0 and counts as failure. A missing "msg" key
     * makes getString throw, which lands in the catch branch and shows the same failure toast.
     */
    private void parseSave(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String msg = object.getString("msg");
            if(object.optInt("code")==1){
                showToast("修改成功");
                EventBus.getDefault().post(new AddressChangedEvent());
                finish();
            }else{
                showToast("修改失败，请重试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            showToast("修改失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
