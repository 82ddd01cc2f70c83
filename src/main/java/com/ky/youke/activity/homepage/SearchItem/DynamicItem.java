/*
 * Shows one search tab as a vertical RecyclerView list and fills it from a search request.
 * reloadData builds the request on a new thread and sends it through OkHttpUtils. The OkHttp
 * callback passes the raw body, or a failure, to mHandler, tagged with the search number. mHandler
 * drops stale answers, then parseDynamicData refills list_dynamic and notifies the adapter.
 * initView must run before reloadData, because the context and adapter it sets are used by the
 * request and by the parse step.
 */
package com.ky.youke.activity.homepage.SearchItem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.DynamicAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamicBean;
import com.ky.youke.bean.dynamic.DynamicEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.gson.ArraySecurityAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicItem implements ISearchItemListener {
    private Context context;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyLinearLayoutManager layoutManager;

    /**
     * The adapter holds this same list object, so parseDynamicData clears and refills it in place
     * instead of replacing it.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();

    private int currentPage = 1;
    private int pageCount = 1;

    private int publicUserId = -1;
    private int publicFollow = -1;
    private static final int MSG_SEARCH_SUCCESS = 100;
    private static final int MSG_SEARCH_FAIL = 101;
    // Number of the latest search; answers tagged with an older number are dropped.
    private volatile int searchSeq = 0;

    private DynamicAdapter adapter;

    /**
     * The layout is inflated with no parent, so the XML root layout params apply only once the
     * caller attaches the view. The context is stored before initView(View) runs, because that
     * method uses it for the layout manager, adapter and divider.
     */
    public View initView (Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.fg_all_dynamic, null);
        this.context = context;
        initView(v);
        return v;
    }

    public void initView (View view) {
        refreshLayout = view.findViewById(R.id.refresh_dynamic);
        recyclerView = view.findViewById(R.id.rv_dynamic);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic, context);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });
    }

    @Override
    public void reloadData(String searchText) {
        // The pre-increment gives each call a new number, which the callbacks capture. Example:
        // searching "a" and then "ab" gives 1 and 2; if the answer for 1 arrives after the second
        // call, it carries arg1 = 1 and is dropped, whether it is a success or a failure.
        final int seq = ++searchSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The value stored under "id", with -1 as the default argument, is sent as uid.
                // The type parameter differs per tab: 3 here, 1 in UserItem and 2 in VideoItem.
                int uid = (Integer)SpUtils.get(context, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid+""));
                list.add(new RequestParams("type", "3"));
                list.add(new RequestParams("key", searchText));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_SEARCH, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.obtainMessage(MSG_SEARCH_FAIL, seq, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the OkHttp callback thread, so only the finished
                        // text crosses to the handler, in obj.
                        String result = response.body().string();
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SEARCH_SUCCESS;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the item, so parsing and adapter updates run there, not on the network thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != searchSeq) {
                return;
            }
            if (msg.what == MSG_SEARCH_SUCCESS) {   // 获取动态列表
                String result = (String)msg.obj;
                parseDynamicData(result);
            } else if (msg.what == MSG_SEARCH_FAIL) {

                Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void parseDynamicData (final String json) {
        try {
            // The list is cleared before parsing, so a failed parse shows an empty list rather
            // than the old results.
            list_dynamic.clear();
            JSONObject jo_root = new JSONObject(json);
            int code = jo_root.optInt("code");
            // Only code 1 fills the list. If "data" is absent, optJSONObject returns null and the
            // next call throws a NullPointerException, which the catch below absorbs.
            if (code == 1) {                // 处理动态的数据
                JSONObject jo_data_1 = jo_root.optJSONObject("data");
                JSONArray ja_data = jo_data_1.optJSONArray("data");         // 实际动态的列表信息
                if (ja_data != null && ja_data.length() > 0) {
                    Gson gson = new Gson();
                    for (int i = 0; i < ja_data.length(); i ++) {
                        JSONObject jo_on_dynamic = (JSONObject)ja_data.get(i);
                        // ArraySecurityAdapter is registered for List and all its subtypes and is
                        // used when reading each item into a DynamicBean. The bean is then wrapped
                        // with 0 as the first DynamicEntity argument.
                        Gson gs = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();

                        DynamicBean bean_on_dynamic = gs.fromJson(jo_on_dynamic.toString(), DynamicBean.class);

                        DynamicEntity entity = new DynamicEntity(0, bean_on_dynamic);
                        list_dynamic.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the view is refreshed on success, on any other code and on
        // a parse error.
        adapter.notifyDataSetChanged();
    }
}
