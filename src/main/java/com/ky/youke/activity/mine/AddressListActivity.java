/*
 * Shows the current user's addresses in a pull-to-refresh list and lets the user add, edit, delete
 * or toggle the default address. Each request runs off the main thread, and its callback hands the
 * reply body to handler through a Message. handler then parses it on the main thread, rewrites
 * list_address and notifies the adapter that shares that list. After a delete reply the list is
 * fetched again. After a default change an AddressChangedEvent is posted, and addressChange
 * reloads the list when that event is delivered.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.AddressListAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.AddressBean;
import com.ky.youke.bean.mine.AddressEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.AddressChangedEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {

    /**
     * The activity itself, used as the context for views, dialogs, preferences and intents.
     */
    private Context context = AddressListActivity.this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private TextView tv_addNewAddress;
    private AddressListAdapter adapter;
    /**
     * The adapter holds this same list object, so every load clears it, refills it and then calls
     * notifyDataSetChanged. All changes happen in handler-run code on the main thread.
     */
    private List<AddressEntity> list_address = new ArrayList<>();
    /**
     * Read from the "uid" intent extra, or -1 when the extra is missing. It is passed on to
     * AddNewAddressActivity and, as a string, to getAddressList.
     */
    private int uid = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address_list);
        uid = getIntent().getIntExtra("uid", -1);

        initView();
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = findViewById(R.id.tb_myAddressList);
        refreshLayout = findViewById(R.id.refresh_addressList);
        // Installs the pull listener that calls doRefresh and switches load-more off.
        initRefresh(refreshLayout, context);
        recyclerView = findViewById(R.id.rv_myAddressList);
        tv_addNewAddress = findViewById(R.id.tv_addNewAddress);
        layoutManager = new MyLinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Later clear/add calls on list_address show up here after notifyDataSetChanged, because
        // the adapter keeps the list reference.
        adapter = new AddressListAdapter(list_address, context);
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
        // Routes edit, delete and default taps inside a row by view id.
        adapter.setOnItemChildClickListener(childClickListener);

        // The activity handles the add button itself, and onClick dispatches on the view id.
        tv_addNewAddress.setOnClickListener(this);

        // The first load starts only after refreshLayout and adapter are bound, because handler
        // touches both when the reply arrives.
        getAddressList(uid + "");
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                doRefresh();
            }
        });

        // Only pull-to-refresh is used, and each pull reloads the full list.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // parseAddressList replaces the list contents rather than appending, so a refresh never
        // duplicates rows.
        getAddressList(uid + "");
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Fetches the whole list again, the same as a refresh.
        getAddressList(uid + "");
    }

    /**
     * Runs doRefresh for each delivered AddressChangedEvent. parseSave posts this event after a
     * default-flag save reply.
     */
    @Subscribe
    public void addressChange(AddressChangedEvent event) {
        doRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_addNewAddress:
                // Passes the uid from the intent extra, not the preference id.
                go2AddNewAddress(uid);
                break;
        }
    }

    private void go2AddNewAddress(int uid) {
        Intent intent = new Intent(context, AddNewAddressActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    // The list is requested for the logged-in user stored in preferences, not for the passed uid
    private void getAddressList(String uid) {
        // SpUtils.get returns an Object that is cast to int, so -1 is sent when the "id"
        // preference is absent. The callback runs on a network thread, so results go through
        // handler instead of touching views.
        BjOkHttpClient.getInstance().get("https://api.app.example/api/user/getaddress?uid=" + (int) SpUtils.get(context, "id", -1), new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read here, off the main thread, and travels as msg.obj.
                String string = response.body().string();


                Message msg = handler.obtainMessage();
                msg.what = MSG_GET_ADDRESS_SUCCESS;
                msg.obj = string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                // No body is carried; the handler replaces the list with a failure row.
                handler.sendEmptyMessage(MSG_GET_ADDRESS_FAIL);
            }
        });

    }

    /**
     * These are the codes the network callbacks send to handler. saveAddress's failure path sends
     * a bare 0 instead.
     */
    private final int MSG_GET_ADDRESS_FAIL = 100;
    private final int MSG_GET_ADDRESS_SUCCESS = 101;
    private final int MSG_DELETE_ADDRESS_FAIL = 102;
    private final int MSG_DELETE_ADDRESS_SUCCESS = 103;
    /**
     * Sent for any HTTP response to saveAddress; parseSave reads the msg field of its body.
     */
    private final int MSG_DEFAULT_ADDRESS_CHANGE = 104;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_ADDRESS_FAIL:
                    // Stops the refresh spinner with a failed state before the list is replaced.
                    refreshLayout.finishRefresh(false);
                    showToast("获取列表失败");
                    list_address.clear();
                    // After a failed request the list holds one entry of type 2 with null data, so
                    // addresses from an earlier load are no longer shown.
                    list_address.add(new AddressEntity(2, null));
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_GET_ADDRESS_SUCCESS:
                    refreshLayout.finishRefresh(true);
                    String address = (String) msg.obj;
                    parseAddressList(address);
                    break;
                case MSG_DELETE_ADDRESS_FAIL:
                    showToast("删除失败");
                    break;
                // Only saveAddress's onFailure sends 0.
                case 0:
                    showToast("设置失败");
                    break;
                case MSG_DELETE_ADDRESS_SUCCESS:
                    parseDel((String) msg.obj);
                    // The list is reloaded after every delete reply, whatever code the server
                    // returned.
                    doRefresh();
                    break;
                case MSG_DEFAULT_ADDRESS_CHANGE:
                    String defaultData = (String) msg.obj;
                    parseSave(defaultData);
                    break;
            }
        }
    };

    /**
     * Rebuilds list_address from a reply shaped {"code":..,"data":[..]}. For example, code 1 with
     * two objects gives two type-0 entries, each wrapping a Gson-parsed AddressBean. Code 1 with
     * an empty array, any other code, a missing "data" key or malformed JSON leaves one type-1
     * entry with null data. In every case the adapter is notified once at the end.
     */
    private void parseAddressList(String address) {
        list_address.clear();
        try {
            JSONObject object = new JSONObject(address);
            int status = object.getInt("code");
            if (status == 1) {
                JSONArray array = object.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i =0;i<array.length();i++) {
                        JSONObject addressDetail = (JSONObject) array.get(i);
                        // Each element is turned back into text and parsed by Gson, so the field
                        // mapping follows AddressBean.
                        AddressBean bean = new Gson().fromJson(addressDetail.toString(), AddressBean.class);
                        list_address.add(new AddressEntity(0, bean));
                    }
                } else {
                    list_address.clear();
                    list_address.add(new AddressEntity(1, null));
                }
            } else {
                list_address.clear();
                list_address.add(new AddressEntity(1, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            list_address.clear();
            list_address.add(new AddressEntity(1, null));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before deleting; id is the address id as a string. The first listener
     * only closes the dialog, and the second closes it and then sends the delete request.
     */
    private void showWarnDel(String id) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除地址？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      dialog.dismiss();
                                  }
                              },
                new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        doDel(id);
                    }
                });
    }

    /**
     * Called only from the confirming button in showWarnDel.
     */
    private void doDel(String id) {
        // Only the address id is sent. The reply body is passed to the main thread, where its
        // message is shown.
        BjOkHttpClient.getInstance().post("https://api.app.example/api/user/deladdress", new HashMap<String, String>() {
            {
                int uid = (int) SpUtils.get(AddressListActivity.this, "id", -1);
                // The double-brace initializer builds an anonymous HashMap subclass whose only
                // entry is this id.
                put("id", id);
            }
        }, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Any HTTP reply counts as success here; the JSON code is not checked before the
                // list reloads.
                String string = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = MSG_DELETE_ADDRESS_SUCCESS;
                msg.obj = string;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_DELETE_ADDRESS_FAIL);
            }
        });
    }

    /**
     * Shows the server's msg text whatever the code is. If the JSON is malformed no toast appears,
     * but the handler still refreshes afterwards.
     */
    private void parseDel(String data) {
        sLog(data);
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            showToast(msg + "");
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * position indexes list_address, the list the adapter shows, and getData() returns the
     * AddressBean stored with type-0 entries.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_address_edit:
                AddressBean bean = list_address.get(position).getData();
                // The edit screen receives the bean's own uid, not the activity's uid field.
                go2Edit(bean.getUid(), bean);
                break;
            case R.id.item_address_delete:
                // The id is turned into a string for doDel's form field.
                showWarnDel(list_address.get(position).getData().getId() + "");
                break;
            case R.id.item_address_default:
                saveAddress(list_address.get(position).getData());
                break;
        }
    };

    /**
     * Bundles the whole AddressBean as a Serializable, plus its uid and its id under separate
     * keys, for EditAddressActivity.
     */
    private void go2Edit(int uid, AddressBean bean) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("address",bean);
        bundle.putInt("uid",uid);
        bundle.putInt("addressId",bean.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * When the reply has a msg field, the event is posted before the toast, even if the reply
     * reports a failed save. A missing msg or malformed JSON skips both.
     */
    private void parseSave(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String msg = object.getString("msg");
            EventBus.getDefault().post(new AddressChangedEvent());
            showToast(msg + "");
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    // Re-saves the address with its default flag toggled
    private void saveAddress(AddressBean bean) {
        // The parameter list is built on a new thread, and results still reach the UI only through
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                // Taken from the "id" preference, -1 when absent.
                int uid = (int) SpUtils.get(context, "id", -1);
                params.add(new RequestParams("uid",uid+""));
                params.add(new RequestParams("username",bean.getUsername()));
                params.add(new RequestParams("phone",bean.getPhone()));
                params.add(new RequestParams("province",bean.getProvince()));
                params.add(new RequestParams("city",bean.getCity()));
                params.add(new RequestParams("area",bean.getArea()));
                params.add(new RequestParams("address",bean.getAddress()));
                // For example, a bean with is_default 1 is sent with "0", and 0 or any other value
                // is sent with "1".
                if (bean.getIs_default() == 1) {
                    params.add(new RequestParams("is_default","0"));
                } else {
                    params.add(new RequestParams("is_default","1"));
                }
                // Every field is sent again together with the existing address id.
                params.add(new RequestParams("id",bean.getId()+""));
                OkHttpUtils.doPost("https://api.app.example/api/user/saveaddress", params, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String string = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_DEFAULT_ADDRESS_CHANGE;
                        msg.obj = string;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
}
