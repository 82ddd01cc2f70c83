/*
 * Loads customer-service contacts for the current user. It posts the uid to the Constant.POST_KEFU
 * endpoint, and the success body is passed through mHandler to parseData on the main thread.
 * parseData rebuilds mData with up to four entries: a reception entry with a mobile number only,
 * then short-video, shop and member entries that each carry a type label plus WeChat, QQ, mobile
 * and email. The adapter is notified in every case. A transport failure shows a retry toast.
 */
package com.ky.youke.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.KefuAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mine.KefuBean;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class KefuActivity extends BaseActivity {

    private ListView mLv;
    private TitleBar mTitleBar;
    private KefuAdapter mAdapter;
    private List<KefuBean> mData = new ArrayList<>();
    /**
     * Message codes that route the network result in mHandler.
     */
    private final int MSG_GET_CUSTOMER_SERVICE_SUCCESS = 100;
    private final int MSG_GET_CUSTOMER_SERVICE_FAIL = 101;
    private TextView mTvRecipt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        mLv = findViewById(R.id.lv_kefu);
        mTitleBar = findViewById(R.id.tb_customer);
        mTvRecipt = findViewById(R.id.tv_receipt);
        mAdapter = new KefuAdapter(this,mData);
        mLv.setAdapter(mAdapter);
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
        getData();
    }

    private void getData(){
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        Map<String ,String> map = new HashMap<>();
        // The uid falls back to -1 when no "id" is stored.
        int uid = (int) SpUtils.get(this, "id", -1);
        map.put("uid",uid+"");
        client.post("https://app.example"+Constant.POST_KEFU, map, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String data = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_GET_CUSTOMER_SERVICE_SUCCESS;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_CUSTOMER_SERVICE_FAIL);
            }
        });
    }

    private void parseData(String data){
        // Clearing first stops repeated loads from piling up duplicates. The list is emptied even
        // when parsing then fails.
        mData.clear();
        try {
            JSONObject object = new JSONObject(data);
            // Any code other than 1 leaves the list empty.
            if(object.optInt("code")==1){
                JSONObject data_obj = object.optJSONObject("data");
                // optJSONObject returns null for a missing key. If "data" or "value" is absent,
                // the next call throws and the catch keeps whatever entries were already added.
                JSONObject value = data_obj.optJSONObject("value");
                JSONObject reception = value.optJSONObject("reception");
                if(reception!=null){
                    KefuBean bean = new KefuBean();
                    String mobile = reception.optString("mobile");
                    // Only the reception entry sets item type 2; the service entries set a type
                    // label instead.
                    bean.setmItemType(2);
                    bean.setmMobile(mobile);
                    mData.add(bean);
                }
                JSONObject shortVideo = value.optJSONObject("short_video");
                if(shortVideo!=null){
                    KefuBean bean = new KefuBean();
                    bean.setmType("短视频客服");
                    parseServiceBean(shortVideo,bean);
                    mData.add(bean);
                }
                JSONObject shop = value.optJSONObject("shop");
                if(shop!=null){
                    KefuBean bean = new KefuBean();
                    bean.setmType("商场客服");
                    parseServiceBean(shop,bean);
                    mData.add(bean);
                }
                JSONObject user = value.optJSONObject("user");
                if(user!=null){
                    KefuBean bean = new KefuBean();
                    bean.setmType("会员客服");
                    parseServiceBean(user,bean);
                    mData.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs in finally, so the list view refreshes after success, after a non-1 code and
            // after an exception.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * optString yields an empty string for any missing key, so absent contact fields become ""
     * rather than null.
     */
    private void parseServiceBean(JSONObject object,KefuBean bean){
        String mobile = object.optString("mobile");
        String shopWx = object.optString("wx");
        String shopQQ = object.optString("qq");
        String shopEmail = object.optString("email");
        bean.setmWx(shopWx);
        bean.setmQQ(shopQQ);
        bean.setmMobile(mobile);
        bean.setmEmail(shopEmail);
    }

    /**
     * Created on the main thread, so the HTTP callbacks' messages are handled there, where
     * mAdapter and Toast can be used.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_CUSTOMER_SERVICE_SUCCESS:
                    String data = (String) msg.obj;
                    parseData(data);
                    break;
                case MSG_GET_CUSTOMER_SERVICE_FAIL:
                    Toast.makeText(KefuActivity.this,"获取客服信息失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
