/*
 * Shows the user's saved addresses in a pull-to-refresh list where each row can be edited, deleted
 * or chosen; choosing one posts a ChoiceAddressEvent and closes the screen. Both the list fetch
 * and the delete run on a new thread through OkHttpUtils, and their callbacks pass results to the
 * handler as message codes 0 to 3. The handler then parses on the main thread and rebuilds
 * list_address, the list the adapter reads. A delete goes through a confirm dialog, then doDel,
 * then parseDel, which calls doRefresh so the list is fetched again.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.ChoiceAddressAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.AddressBean;
import com.ky.youke.bean.mine.AddressEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.AddressChangedEvent;
import com.ky.youke.event.ChoiceAddressEvent;
import com.ky.youke.utils.DialogUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class ChoiceAddressActivity extends BaseActivity {
    /**
     * Activity context, used for views, the dialog, SpUtils lookups and Intents.
     */
    private Context context = this;

    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_addNewAddress;

    private MyLinearLayoutManager layoutManager;
    private ChoiceAddressAdapter adapter;

    /**
     * The same list instance is given to the adapter, so it must be changed in place (clear and
     * add) and then notifyDataSetChanged called; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<AddressEntity> list_address = new ArrayList<>();
    /**
     * Stays -1 when the Intent has no "addressId" extra; it is passed to the adapter as it is.
     */
    private int addressId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address_list);
        // Read before initView because the adapter is constructed there with this value.
        addressId = getIntent().getIntExtra("addressId",-1);
        initView();



    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_myAddressList);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_addressList);
        // Goes through the override below, which sets the refresh listener and turns off load-more
        // for this layout.
        initRefresh(refreshLayout,context);
        recyclerView = (RecyclerView) findViewById(R.id.rv_myAddressList);
        tv_addNewAddress = (TextView) findViewById(R.id.tv_addNewAddress);

        layoutManager = new MyLinearLayoutManager(context,RecyclerView.VERTICAL,false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChoiceAddressAdapter(list_address,context,addressId);

        recyclerView.setAdapter(adapter);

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

        // 子条目控件点击监听
        adapter.setOnItemChildClickListener(childClickListener);

        tv_addNewAddress.setOnClickListener(this);

        // First load; later loads come from pull-to-refresh, AddressChangedEvent and a finished
        // delete.
        getAddressList();



    }

    @Override
    public void initRefresh(SmartRefreshLayout layout, Context context) {
        super.initRefresh(layout, context);
        // A pull calls doRefresh, which fetches the whole list again.
        layout.setOnRefreshListener(refreshLayout -> doRefresh());
        layout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getAddressList();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Fetches the same full list as a refresh; no page index is sent.
        getAddressList();
    }

    /**
     * When EventBus delivers an AddressChangedEvent, the list is fetched again.
     */
    @Subscribe
    public void addressChange(AddressChangedEvent event ){
        doRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_addNewAddress:
                //前往新增地址
                go2AddNewAddress();
                break;
        }

    }

    private void go2AddNewAddress() {
        startActivity(new Intent(context,AddNewAddressActivity.class));
    }

    /**
     * The uid comes from SpUtils key "id" (default -1) and is cast to int. The OkHttp callback
     * thread reports to the handler: code 0 on failure, code 1 with the body string on a response.
     */
    private void getAddressList() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "https://api.example/api/user/getaddress?uid=" +
                        (int)SpUtils.get(context, "id", -1);
                OkHttpUtils.doGet(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the body as a string on the callback thread, because only a String
                        // is passed through the Message.
                        String result = response.body().string();
                        Message msgMsg = handler.obtainMessage();
                        msgMsg.what = 1;
                        msgMsg.obj = result;
                        handler.sendMessage(msgMsg);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Built during field initialisation, when the activity is created on the main thread, so the
     * no-arg Handler uses the main Looper and handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msgContrl) {
            super.handleMessage(msgContrl);
            // Codes: 0 list request failed, 1 list body, 2 delete request failed, 3 delete body.
            switch (msgContrl.what) {
                case 0:
                    //请求数据失败
                    refreshLayout.finishRefresh(false);
                    showToast("获取列表失败");
                    list_address.clear();
                    // A single entity of type 2 with no bean is the placeholder row the adapter
                    // gets for a failed request.
                    list_address.add(new AddressEntity(2,null));
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    //获取数据
                    refreshLayout.finishRefresh(true);
                    String result = (String) msgContrl.obj;
                    parseAddressList(result);
                    break;
                case 2:
                    //删除失败
                    showToast("删除失败");
                    break;
                case 3:
                    //解析删除
                    String del = (String) msgContrl.obj;
                    parseDel(del);
                    break;

            }
        }
    };
    /**
     * Always clears first. With code 1 and a non-empty "data" array, each element becomes a type 0
     * entity; for example 3 objects give 3 rows. An empty array, any other code, or a
     * JSONException (such as a missing "data" key) leaves one type 1 placeholder instead.
     */
    private void parseAddressList(String result) {
        list_address.clear();

        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            if (code == 1){
                JSONArray array = jo.getJSONArray("data");
                if (array!=null&&array.length()>0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = (JSONObject) array.get(i);
                        // Each element is turned back into text and mapped onto AddressBean by
                        // Gson field names.
                        AddressBean bean = new Gson().fromJson(temp.toString(), AddressBean.class);
                        list_address.add(new AddressEntity(0,bean));

                    }
                }else {
                    list_address.clear();
                    list_address.add(new AddressEntity(1,null));
                }
            }else {
                list_address.clear();
                list_address.add(new AddressEntity(1,null));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            list_address.clear();
            list_address.add(new AddressEntity(1,null));
        }

        // Reached on every path, including the catch, so the adapter always sees the rebuilt list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Position is used directly as an index into list_address, and each branch reads the row's
     * AddressBean through getData().
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()){
            case R.id.item_address_edit:
                go2Edit(list_address.get(position).getData());
                break;
            case R.id.item_address_delete:
                // The numeric id is sent as a string because RequestParams takes string values
                // here.
                showWarnDel(list_address.get(position).getData().getId() + "");
                break;
            case R.id.item_choice_address:
                //选择地址
                AddressBean bean = list_address.get(position).getData();
                // Any subscriber to ChoiceAddressEvent gets the bean, and then this screen closes.
                EventBus.getDefault().post(new ChoiceAddressEvent(bean));
                finish();
                break;

        }
    };

    /**
     * Confirmation before deleting: the first listener only dismisses, and the second dismisses
     * and starts the delete for this id.
     */
    private void showWarnDel(String id) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除地址？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(
                () -> dialog.dismiss(),
                () -> {
                    dialog.dismiss();
                    doDel(id);

                }
        );

    }

    /**
     * Posts a single "id" parameter to StringUtil.delAddress; a failure sends code 2 and a
     * response sends code 3 with the body.
     */
    private void doDel(String id) {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> temp = new ArrayList<>();
                temp.add(new RequestParams("id",id));
                OkHttpUtils.doPost(StringUtil.delAddress, temp, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msgMsg = handler.obtainMessage();
                        msgMsg.what = 3;
                        msgMsg.obj = result;
                        handler.sendMessage(msgMsg);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * The "code" field is read but not compared, so any parseable reply shows its "msg" and
     * reloads the list. A reply missing "code" or "msg" throws, skips the refresh and goes to
     * dateErr.
     */
    private void parseDel(String result) {
        sLog(result);
        try {
            JSONObject jo = new JSONObject(result);
            jo.getInt("code");
            showToast(""+jo.getString("msg"));

            //刷新列表
            doRefresh();

        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * The bean goes in as Serializable under "address" and its id as "addressId"; putSerializable
     * requires AddressBean to be Serializable.
     */
    private void go2Edit(AddressBean bean) {
        Intent intent = new Intent(context,EditAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("address",bean);
        bundle.putInt("addressId",bean.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
