/*
 * Shows the signed-in user's draw records as a list that grows by load-more only, since
 * pull-to-refresh is switched off. getListData posts the user id and the current page on a
 * background thread. handler runs on the fragment's thread, drops replies older than the latest
 * request and passes the rest to parseData. parseData takes current_page and last_page from the
 * reply and appends each record to mDataList, which the adapter shares. Failures and non-success
 * codes are reported with a toast, and a failed later page rolls currentPage back so it can be
 * asked for again.
 */
package com.ky.youke.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.DrawListAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.DrawBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fg_Draw extends BaseFragment {

    private Context context;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private int currentPage = 1;
    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;
    /**
     * Starts at 10 until the first good reply sets it from last_page, so load-more is limited by
     * this value before that reply.
     */
    private int pageCount = 10;
    private RecyclerView recyclerView;
    /**
     * The adapter uses this same list object. parseData only appends to it, and doRefresh is the
     * only place it is cleared.
     */
    private List<DrawBean> mDataList = new ArrayList<>();
    private DrawListAdapter mAdapter;
    private MyLinearLayoutManager layoutManager;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_draw_list, container, false);
        getArguments();
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_List);
        initRefresh(refreshLayout, context);
        recyclerView = view.findViewById(R.id.rv_List);
        mAdapter = new DrawListAdapter(mDataList, context);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        getListData();
    }

    private void getListData() {
        // Each call takes a new number, carried back in arg1, so only the reply to the latest
        // request is used.
        final int seq = ++requestSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int userid = (int) SpUtils.get(context, "id", -1);
                String url = "https://api.service.example" + Constant.POST_DRAW_DATA;
                params.add(new RequestParams("id", userid + ""));
                // The page is read from the currentPage field when the background thread builds
                // the params, not when getListData is called.
                params.add(new RequestParams("page", currentPage + ""));
                // The user id, read with -1 as the default argument, is sent as id in a POST.
                OkHttpUtils.doPost(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(0, seq, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = seq;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }


    /**
     * A no-argument Handler, so it runs on the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != requestSeq) {
                return;
            }
            switch (msg.what) {
                case 0://未获取到数据
                    // currentPage never drops below 1. For example, a failed request for page 3
                    // sets it back to 2, so the next load-more asks for 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    ToastUtil.showToast_L(context, "获取数据失败，请重试");
                    break;
                case 1://数据返回
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    String json = (String) msg.obj;
                    parseData(json);
                    break;
            }
        }
    };

    /**
     * 解析数据
     */
    private void parseData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            String msg = object.optString("msg");
            if (code == 1) {
                JSONObject data1 = object.optJSONObject("data");
                // current_page goes through Integer.parseInt, so a missing or non-numeric value
                // throws NumberFormatException, which the catch below handles like any other parse
                // error.
                String current_page = data1.optString("current_page");
                currentPage = Integer.parseInt(current_page);
                pageCount = data1.optInt("last_page");
                JSONArray data = data1.optJSONArray("data");
                // Records are appended, so each page lands after the rows already shown.
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = (JSONObject) data.get(i);
                        DrawBean bean = new Gson().fromJson(o.toString(), DrawBean.class);
                        mDataList.add(bean);
                    }
                }
            } else {
                // A code other than 1 shows the server's msg and leaves the list and currentPage
                // unchanged.
                ToastUtil.showToast_L(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtil.showToast_L(context, "获取数据失败，请重试");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayoutList,Context context) {
        super.initRefresh(refreshLayoutList,context);
        // Load-more is the only gesture this list responds to.
        refreshLayoutList.setEnableRefresh(false);
        refreshLayoutList.setOnLoadMoreListener((refresh) -> {
            doLoadMore();
        });
    }
    @Override
    public void doRefresh() {
        super.doRefresh();
        currentPage = 1;
        // The list is cleared before the request because parseData never clears it.
        mDataList.clear();
        getListData();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        // Example: with pageCount 3, currentPage 3 becomes 4, which is past the last page, so the
        // footer is closed without a request.
        if (currentPage > pageCount) {
            refreshLayout.finishLoadMore();
        } else {
            getListData();
        }
    }
}
