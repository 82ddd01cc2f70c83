/*
 * Shows the users who praised one dynamic in a seven-column grid, fetching the praise list page by
 * page. initView sets up the grid and loads page 1, and the load-more listener moves currentPage
 * forward through doLoadMore while pages remain. Each request runs on a new thread, and the OkHttp
 * callback passes the outcome to the handler, which changes list_data on the thread that created
 * the fragment. parseZanData replaces the list for page 1 or appends to it for later pages, and
 * marks an empty or failed first page with a placeholder entry that carries no data.
 */
package com.ky.youke.fragment.dynamic_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.DynamicZanAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamaicZanEntity;
import com.ky.youke.bean.dynamic.DynamicZanBean;
import com.ky.youke.custom.MyGridLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_DynamicZan extends BaseFragment {
    private Context context;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyGridLayoutManager layoutManager;
    /**
     * Shared with the adapter: type 0 entries carry a praise record, type 1 marks an empty or
     * unparsable first page, and type 2 marks a failed first-page request.
     */
    private List<DynamaicZanEntity> list_data = new ArrayList<>();

    private DynamicZanAdapter adapter;

    private int dynamicUid = -1;
    private int dynamicId = -1;

    /**
     * currentPage is the page last requested. pageCount is the server's last_page and starts at 1,
     * so nothing loads past page 1 until a reply says otherwise.
     */
    private int currentPage = 1;
    private int pageCount = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_dynamic_zan, container, false);

        // The creator must supply the arguments; a missing key falls back to -1. Only dynamicId
        // goes into the request.
        Bundle data = getArguments();
        dynamicUid = data.getInt("dynamicUid", -1);
        dynamicId = data.getInt("dynamicId", -1);

        initView(view);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = view.findViewById(R.id.refresh_DynamicZan);
        initRefresh(refreshLayout, context);

        recyclerView = view.findViewById(R.id.rv_DynamicZan);
        layoutManager = new MyGridLayoutManager(context, 7);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicZanAdapter(list_data, context);
        recyclerView.setAdapter(adapter);

        getZanData(dynamicId, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Pull-to-refresh is off, so only loading more is offered. Example: with pageCount 3,
        // load-more at currentPage 2 fetches page 3, and at currentPage 3 it only closes the
        // footer and shows no more data.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnLoadMoreListener(refreshLayout2 -> {
            if (currentPage < pageCount) {
                doLoadMore();
            }else{
                refreshLayout2.finishLoadMore();
                refreshLayout2.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        sLog("点赞刷新");
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getZanData(dynamicId, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage ++;
        getZanData(dynamicId, currentPage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.finishLoadMore(false);
                    // A failed first page replaces the list with a single type 2 entry. A failed
                    // later page steps currentPage back, so the next load-more retries that same
                    // page.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new DynamaicZanEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage --;
                    }
                    break;
                case 1:
                    refreshLayout.finishLoadMore(true);
                    String res = (String) msg.obj;
                    parseZanData(res);
                    break;
            }
        }
    };

    /**
     * The parameters shadow the fields, so the page sent is the value at call time, while
     * parseZanData later reads the field currentPage.
     */
    private void getZanData(final int dynamicId, final int currentPage) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("works_id", dynamicId + ""));
                params.add(new RequestParams("page", currentPage + ""));
                OkHttpUtils.doPost("https://api.server.example" + Constant.GET_PRAISE_LIST, params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread, and only the resulting
                        // string is passed to the handler.
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseZanData(String res) {
        try {
            JSONObject root = new JSONObject(res);
            int code = root.getInt("code");
            if (code == 1) {
                // Page 1 replaces the list; later pages append to it.
                if (currentPage == 1) {
                    list_data.clear();
                }

                JSONObject list = root.getJSONObject("list");
                // A missing last_page throws JSONException, which takes the catch path.
                pageCount = list.getInt("last_page");
                // Clears the no-more flag whenever pages remain, undoing a setNoMoreData(true)
                // left from an earlier load-more.
                if (currentPage < pageCount) {
                    refreshLayout.setNoMoreData(false);
                }

                JSONArray data = list.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = (JSONObject) data.get(i);
                        DynamicZanBean zan = new Gson().fromJson(item.toString(), DynamicZanBean.class);
                        list_data.add(new DynamaicZanEntity(0, zan));
                    }
                } else {
                    //暂无数据
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new DynamaicZanEntity(1, null));
                    }
                }
            } else {
                //暂无数据
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new DynamaicZanEntity(1, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // A malformed first page shows the type 1 placeholder; a malformed later page leaves
            // the list as it was.
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new DynamaicZanEntity(1, null));
            }
        }
        // Runs on every path, including after the catch.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
