/*
 * Shows a paged list of entries the signed-in user reviews, and lets them pass or reject each one.
 * getListData fetches a page on a worker thread, and the OkHttp callback forwards the result as a
 * Message. The main-thread handler then closes the refresh and load-more indicators and hands the
 * JSON to parseListData, which fills list_data for ReviewAdapter. Tapping an entry's check button
 * opens ReviewDialog with this activity as its ReviewListener; doPassOrNoPass posts the decision,
 * and a reply with code 1 reloads from page 1. currentPage is shared by the paging listeners, the
 * failure handler and the parser, so each must leave it matching the page shown.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.ReviewAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.ReviewEntity;
import com.ky.youke.bean.mine.ReviewItemBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.dialog.ReviewDialog;
import com.ky.youke.listener.ReviewListener;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：我管理的/审核（权限管理）
 */
public class ManagePowerActivity extends BaseActivity implements ReviewListener {
    private Context context = this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private ReviewAdapter adapter;
    /**
     * Rows shared with ReviewAdapter: item type 0 holds a parsed ReviewItemBean, type 1 is the
     * single row used when page 1 has nothing or cannot be read, and type 2 is the single row used
     * when the page 1 request fails.
     */
    private List<ReviewEntity> list_data = new ArrayList<>();
    /**
     * currentPage is the page last requested and starts at 1. pageCount is the list's last_page
     * from the latest reply.
     */
    private int currentPage = 1, pageCount = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mymanage_power);
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_managePower);
        refreshLayout = findViewById(R.id.refresh_managePower);
        initRefresh(refreshLayout, context);

        recyclerView = findViewById(R.id.rv_managePower);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReviewAdapter(list_data, context);
        recyclerView.setAdapter(adapter);

        //设置分割线
        DividerItemDecoration dividerItem = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(context,R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(dividerItem);

        //调用点击事件
        adapter.setOnItemChildClickListener(childClickListener);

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

        // The first page is loaded once here; later reloads come from pull-to-refresh or from a
        // review reply with code 1.
        getListData(currentPage);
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
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more fetches only while pages remain: with pageCount 3, currentPage 2 goes
                // on to page 3, but at currentPage 3 the footer is closed and marked as having no
                // more data.
                if (currentPage < pageCount)
                    doLoadMore();
                else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data mark set at the last page; without this, load-more would stay
        // disabled after a refresh.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData(currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The page number is advanced before the request; a failed request steps it back in the
        // handler's case 0.
        currentPage++;
        getListData(currentPage);
    }

    /**
     * 根据页码获取相应页码的数据
     *
     * @param page 第几页
     */
    private void getListData(int page) {
        //获取我管理的/审核数据
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The stored user id is read on the worker thread, and -1 is sent when none is
                // stored.
                int uid = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", "" + uid));
                params.add(new RequestParams("page", "" + page));
                // The callback runs off the main thread, so it only passes results to handler and
                // never touches views or list_data.
                OkHttpUtils.doGet("https://server.example" + Constant.GET_MANAGER_POWER, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read fully into a string here, so parsing on the main thread
                        // does no network reads.
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 解析审核列表数据
     *
     * @param string 请求返回的Json字符串
     */
    private void parseListData(String string) {
        Log.i("testtest", "parseListData:" + string);
        try {
            JSONObject obj = new JSONObject(string);
            // getInt throws JSONException when code is missing or not a number, which sends the
            // reply to the catch block like any other unreadable reply.
            if (obj.getInt("code") == 1) {
                // Only page 1 clears the list; later pages append to the rows already shown.
                if (currentPage == 1)
                    list_data.clear();
                JSONObject listObj = obj.optJSONObject("list");
                if (listObj != null) {
                    // pageCount keeps its old value when the reply has no list object.
                    pageCount = listObj.optInt("last_page");
                }
                JSONArray array = listObj == null ? null : listObj.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jb_temp = (JSONObject) array.get(i);
                        ReviewItemBean bean = new Gson().fromJson(jb_temp.toString(), ReviewItemBean.class);
                        ReviewEntity entity = new ReviewEntity(0, bean);
                        list_data.add(entity);
                    }
                } else {
                    // An empty page after the first adds nothing, so the rows already loaded stay
                    // on screen.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new ReviewEntity(1, null));
                    }
                }
            } else {
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new ReviewEntity(1, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // On page 1 an unreadable reply replaces the list with the type 1 row; on a later page
            // the loaded rows stay.
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new ReviewEntity(1, null));
            }
        }
        // Runs on the normal path and after the JSONException path, so the adapter ends in step
        // with list_data.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both the refresh and load-more indicators are closed, because the message
                    // does not say which action started the request.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new ReviewEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed later page steps currentPage back: if page 3 fails it returns
                        // to 2, and the next load-more asks for page 3 again.
                        currentPage--;
                    }
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String result = (String) msg.obj;
                    parseListData(result);
                    break;
                case 2:
                    // Shown only when the review request itself fails; a reply the server rejects
                    // is reported through its own msg in parseReview.
                    showToast("审核失败");
                    break;
                case 3:
                    String resp = (String) msg.obj;
                    parseReview(resp);
                    break;
            }
        }
    };


    //RecyclerView的点击事件
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.tv_review_check://审核详情
                //弹出审核详情对话框
                showReviewDialog(list_data.get(position).getData());
                break;
            default:
                break;
        }
    };

    private void showReviewDialog(ReviewItemBean bean) {
        ReviewDialog dialog = new ReviewDialog(bean, this, context);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(dialog, "ReviewDialog").commitAllowingStateLoss();
    }

    @Override
    public void doPassOrNoPass(ReviewItemBean bean, int status) {
        sLog("选择了status==" + status);
        // Sends the chosen status with the entry's id; the list is not changed here but reloaded
        // once the server replies with code 1.
        doReviewChild(bean.getId(), status);
    }

    private void doReviewChild(int reviewid, int status) {
        //提交审核结果
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", reviewid + ""));
                params.add(new RequestParams("status", status + ""));
                OkHttpUtils.doPost("https://server.example" + Constant.POST_REVIEW_CHILD, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void parseReview(String resp) {
        sLog(resp);
        try {
            JSONObject obj = new JSONObject(resp);
            int code = obj.getInt("code");
            // The server's msg is shown for every readable reply, success or not; only code 1
            // reloads page 1 so the reviewed entry's new state is fetched.
            showToast(obj.optString("msg"));
            if (code == 1) {
                doRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

}
