/*
 * Shows a paged, pull-to-refresh list of posts for the user id stored under "id" in SpUtils, and
 * lets the user like or unlike a post in place. getListData posts that id and a page number from a
 * background thread. The network callbacks only wrap the outcome in a Message, and the Handler
 * applies it on the thread that created it. The Handler checks requestSeq, so only the newest list
 * request can change list_data or the page counter. Likes are applied to the bean locally first
 * and then sent by doPrise, and a failed like request rolls the same post back.
 */
package com.ky.youke.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.UserCenterAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.UserCenterDynamicBean;
import com.ky.youke.bean.dynamic.UserCenterEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.ky.youke.utils.gson.ArraySecurityAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态列表页面
 */

public class MyDynamicActivity extends BaseActivity {

    private Context context = this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;

    private List<UserCenterEntity> list_data = new ArrayList<>();
    private UserCenterAdapter adapter;
    /**
     * Page last requested; doLoadMore raises it before the request and a failed load-more lowers
     * it again, and the handler and parser read this field rather than the page argument of
     * getListData.
     */
    private int currentPage = 1;
    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;
    /**
     * Taken from last_page of the latest successful response; load-more runs only while
     * currentPage is below it, so with last_page 3 and currentPage 3 the footer is marked as
     * having no more data.
     */
    private int pageCount = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_dynamic);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads page one, including the first resume right after onCreate.
        doRefresh();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_myDynamic);
        refreshLayout = findViewById(R.id.refresh_myDynamic);
        recyclerView = findViewById(R.id.rv_myDynamic);
        initRefresh(refreshLayout, context);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserCenterAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(decoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(childClickListener);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {}

            @Override
            public void onRightClick(View v) {}
        });

        // On first open this request and the one from onResume both run: initView sends seq 1 and
        // onResume sends seq 2, so a reply tagged 1 fails the handler's arg1 check and is dropped.
        getListData(currentPage);
    }

    /**
     * The discuss area opens the detail screen; the like area flips the local praise flag and
     * count before the server is asked.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.ll_item_dynamic_discuss:
                go2Detail(list_data.get(position).getData());
                break;
            case R.id.ll_item_dynamic_like:
                UserCenterDynamicBean data = list_data.get(position).getData();
                String dynamicID = data.getId() + "";
                int count = data.getPraisenum();
                int state = data.getPraise();
                String zan_cancleZan = "1";
                // Praise 1 means liked: praise 1 with praisenum 5 becomes 0 and 4 and sends del
                // "1", while praise 0 with praisenum 5 becomes 1 and 6 and sends del "0".
                if (state == 1) {
                    data.setPraise(0);
                    data.setPraisenum(count - 1);
                    zan_cancleZan = "1";
                } else {
                    data.setPraise(1);
                    data.setPraisenum(count + 1);
                    zan_cancleZan = "0";
                }
                doPrise(dynamicID, zan_cancleZan);
                // The row is redrawn from the changed bean at once; if the request fails, handler
                // case 2 reverses the change by post id.
                adapter.notifyItemChanged(position);
                break;

        }
    };




    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> doRefresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout12 -> {
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                // finishLoadMore still has to be called so the footer stops loading, and the
                // no-more-data mark stays until doRefresh clears it.
                refreshLayout12.finishLoadMore();
                refreshLayout12.setNoMoreData(true);
            }
        });
    }


    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears a no-more-data mark left by an earlier last page, so load-more works again after
        // a refresh.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData(currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        getListData(currentPage);
    }

    private void getListData(final int currentPage) {
        // Incremented on the calling UI thread before the worker starts, so sequence numbers
        // follow the order in which requests were made, not the order in which they finish.
        final int seq = ++requestSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params_in = new ArrayList<>();
                // The stored id falls back to -1 when none is saved, and it is sent as the uids
                // value.
                int id = (int) SpUtils.get(context, "id", -1);
                params_in.add(new RequestParams("uids", id + ""));
                params_in.add(new RequestParams("page", currentPage + ""));

                // Neither callback touches views or the list; each only posts a message tagged
                // with seq to the handler.
                OkHttpUtils.doPost("https://dynamic-api.example" + Constant.POST_USER__DYNAMIC_DETAIL, params_in, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 marks a failed request, and arg1 carries seq for the staleness
                        // check.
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A reply to any request other than the newest is ignored, so neither the list
                    // nor currentPage moves for it.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // A failed first page replaces the list with a single type-2 entry that has no
                    // bean; a failed later page undoes the doLoadMore increment, so a failure on
                    // page 3 sets currentPage back to 2.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new UserCenterEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 1:
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String json = (String) msg.obj;
                    parseListData(json);
                    break;
                // A like request failed: arg1 1 means an unlike was sent, so the post is put back
                // to liked with its count raised, and 0 undoes a like. The post is found by id,
                // not by position, because the list may have been reloaded since the click.
                case 2:
                    sLog("点赞失败");
                    String failedId = (String) msg.obj;
                    for (int i = 0; i < list_data.size(); i++) {
                        UserCenterDynamicBean failedBean = list_data.get(i).getData();
                        if (failedBean != null && (failedBean.getId() + "").equals(failedId)) {
                            if (msg.arg1 == 1) {
                                failedBean.setPraise(1);
                                failedBean.setPraisenum(failedBean.getPraisenum() + 1);
                            } else {
                                failedBean.setPraise(0);
                                failedBean.setPraisenum(failedBean.getPraisenum() - 1);
                            }
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;
                case 3:
                    // A completed like request only logs the response body, so the state set at
                    // click time is kept whatever the server returned.
                    String result = (String) msg.obj;
                    sLog(result);
                    break;

            }
        }
    };

    private void parseListData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int code = object.getInt("code");
            // Only code 1 counts as success; any other code, like a JSON error below, leaves later
            // pages unchanged and turns page one into a single type-1 entry.
            if (code == 1) {
                // Page one replaces the rows and later pages append to them.
                if (currentPage == 1) {
                    list_data.clear();
                }
                JSONObject list = object.getJSONObject("list");
                pageCount = list.getInt("last_page");
                JSONArray data = list.getJSONArray("data");
                // An empty data array on page one shows a single type-1 entry with no bean, while
                // on later pages it adds nothing.
                if (data == null || data.length() <= 0) {
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new UserCenterEntity(1, null));
                    }
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject bean = (JSONObject) data.get(i);
                        // Each object is converted on its own, with ArraySecurityAdapter
                        // registered for List and its subtypes, and wrapped as a type-0 entry that
                        // carries the bean.
                        Gson gson = new GsonBuilder()
                                .registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter())
                                .create();
                        UserCenterDynamicBean dynamicBean = gson.fromJson(bean.toString(), UserCenterDynamicBean.class);
                        list_data.add(new UserCenterEntity(0, dynamicBean));
                    }
                }
            } else {
                //返回码异常
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new UserCenterEntity(1, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            if (currentPage == 1) {
                //解析数据异常
                list_data.clear();
                list_data.add(new UserCenterEntity(1, null));
            }
        }
        // Runs on every path, including the error paths, so the adapter is refreshed after each
        // accepted response.
        adapter.notifyDataSetChanged();
    }




    /**
     * 点赞or取消点赞
     */
    private void doPrise(final String dynamicID, final String zan_cancleZan) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final List<RequestParams> params_in = new ArrayList<RequestParams>();
                // id is fixed at "0", uid is the stored id or -1, works_id names the post, and del
                // is "1" to remove a like and "0" to add one, matching the choice made in the
                // click handler.
                params_in.add(new RequestParams("id", "0"));
                params_in.add(new RequestParams("uid", SpUtils.get(context, "id", -1) + ""));
                params_in.add(new RequestParams("is_works", "1"));
                params_in.add(new RequestParams("works_id", dynamicID));
                params_in.add(new RequestParams("del", zan_cancleZan));//1→取消点赞，0→点赞

                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, params_in, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure message carries the post id in obj and the attempted action
                        // in arg1, which case 2 needs to reverse the local change.
                        Message msg = handler.obtainMessage(2, "1".equals(zan_cancleZan) ? 1 : 0, 0, dynamicID);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });

            }
        }.start();
    }


    /**
     * Sends the post's uid and id as separate extras as well as the whole bean, so
     * UserCenterDynamicBean must be Serializable or Parcelable for putExtra to accept it.
     */
    private void go2Detail(UserCenterDynamicBean dynamicBean) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicUid", dynamicBean.getUid());
        intent.putExtra("dynamicId", dynamicBean.getId());
        intent.putExtra("dynamicDetailData", dynamicBean);
        startActivity(intent);
    }


}
