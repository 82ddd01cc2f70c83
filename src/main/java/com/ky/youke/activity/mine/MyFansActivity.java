/*
 * Shows a paged list of user entries fetched for the uid in the launching intent, and lets the
 * viewer like an entry's post, follow its user after a confirm dialog, or open that user's
 * profile. Each network call runs on its own thread and reports back through handler with a
 * message code: 0 and 1 for the list, 2 and 3 for likes, and 4 and 5 for follow. The list reloads
 * from page 1 on every onResume, on pull-to-refresh and on a type 1 FocusChangedEvent. A
 * successful follow removes that user's rows locally and then posts a type 1 FocusChangedEvent.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.adapter.dynamic.DynamicAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamicEntity;
import com.ky.youke.bean.dynamic.FocusDynamicBean;
import com.ky.youke.bean.dynamic.FocusFansListBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.ky.youke.utils.gson.ArraySecurityAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：关注的人的页面
 */
public class MyFansActivity extends BaseActivity {
    private Context context = this;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    /**
     * Rows shared with DynamicAdapter: type 4 holds a FocusDynamicBean, type 2 is the single row
     * used when page 1 has nothing, and type 3 is the single row used when the page 1 request
     * fails.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();
    /**
     * The uid whose list is fetched, or -1 when the intent carries none; entries with this uid are
     * left out when parsing.
     */
    private int uid = -1;
    /**
     * publicFollowId holds the uid chosen for follow. The follow response carries its own uid to
     * updateFollow, so a second tap before that does not change which row is removed.
     */
    private int currentPage = 1, pageCount = 1,publicFollowId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_my_fans);
        uid = getIntent().getIntExtra("uid", -1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here rather than in initView, and it repeats each time the
        // activity returns to the foreground.
        doRefresh();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_myFans);
        refreshLayout = findViewById(R.id.refresh_myFans);
        initRefresh(refreshLayout, context);

        recyclerView = findViewById(R.id.rv_myFans);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic, context);
        recyclerView.setAdapter(adapter);
        //关闭条目刷新时的变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        //调用点击事件
        adapter.setOnItemChildClickListener(childClickListener);

        //设置点击事件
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
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setEnableRefresh(true);
        //加载更多
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> doLoadMore());
        refreshLayout.setOnRefreshListener(refreshLayout1 -> doRefresh());
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getMyFansDynamic(uid, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        // currentPage is advanced before the check: with pageCount 2 and currentPage 2 it becomes
        // 3, no request is sent and only the footer is closed. A refresh sets it back to 1.
        if (currentPage > pageCount) {
            refreshLayout.finishLoadMore();
            return;
        }
        getMyFansDynamic(uid, currentPage);
    }

    /**
     * 获取关注的人的列表数据接口
     *
     * @param currentPage 第几页
     */
    private void getMyFansDynamic(int uid, int currentPage) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", uid + ""));
                // type is fixed at "2" for every page request.
                params.add(new RequestParams("type", "2"));
                params.add(new RequestParams("page", currentPage + ""));
                OkHttpUtils.doPost("https://server.example" + Constant.POST_USER_FOLLOW_DYNAMIC, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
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


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://我关注的人，列表请求失败
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    if (currentPage == 1) {
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(3, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed later page steps back, so the next load-more asks for the same
                        // page again; a failed page 1 swaps the list for a single type 3 row.
                        currentPage--;
                    }
                    break;
                case 1://我关注的人，列表数据解析
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String result_listData = (String) msg.obj;
                    parseMyFansDynamic(result_listData);
                    break;
                case 2:
                    sLog("点赞失败");
                    // The failure message carries the dynamic id and the del flag that were sent,
                    // which undoPraise uses to put back the like state set at tap time.
                    DynamicEntity.undoPraise(list_dynamic, DynamicEntity.type_fans_dynamic, (String[]) msg.obj, adapter);
                    break;
                case 3:
                    String res_prise = (String) msg.obj;
                    sLog(res_prise);
                    // The like reply is only logged, because the row already shows the new state
                    // set at tap time.
                    break;
                case 4:
                    sLog("关注/取消关注失败");
                    break;
                case 5:
                    String res_flow = (String) msg.obj;
                    sLog(res_flow);
                    // The row leaves the list only after a response with code 1 arrives. A failed
                    // request (case 4) only logs.
                    if (OkHttpUtils.isSuccess(res_flow)) {
                        updateFollow(msg.arg1);
                    }
                    break;
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = ((adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_dynamic_userIcon://点击头像
                // Each tap case casts getData to FocusDynamicBean, which holds for type 4 rows,
                // the only rows built with data.
                FocusDynamicBean itemBean = (FocusDynamicBean) list_dynamic.get(position).getData();
                go2UserCenter(itemBean.getUid(), itemBean.getIs_follow());
                break;
            case R.id.ll_item_dynamic_like://点赞或者取消点赞
                FocusDynamicBean bean = (FocusDynamicBean) list_dynamic.get(position).getData();
                String dynamicId = bean.getId() + "";
                // The row is changed before the request so it updates at once. Praise 1 with
                // praisenum 5 becomes praise 0 with 4 and sends del "1"; praise 0 with 5 becomes 1
                // with 6 and sends del "0". A failed request (case 2) puts the values back.
                int beforePrise = bean.getPraisenum();//接口请求前的点赞数
                if (bean.getPraise() == 1) {//已经点过赞
                    bean.setPraise(0);
                    bean.setPraisenum((beforePrise - 1));
                    doPrise(SpUtils.get(context, "id", -1) + "", dynamicId, "1");
                } else {
                    bean.setPraise(1);
                    bean.setPraisenum((beforePrise + 1));
                    doPrise(SpUtils.get(context, "id", -1) + "", dynamicId, "0");
                }
                adapter.notifyItemChanged(position);
                break;
            case R.id.tv_flow://关注/取消关注
                FocusDynamicBean flowBean = (FocusDynamicBean) list_dynamic.get(position).getData();
                // Stored before the dialog opens; the id handed on to doFollow is the string built
                // here, not a later read of the field.
                publicFollowId = flowBean.getUid();
                showWarnFlow(SpUtils.get(context, "id", -1) + "", publicFollowId + "");
                break;
        }
    });

    /**
     * 解析我的列表数据
     *
     * @param result 接口返回的Json字符串
     */
    private void parseMyFansDynamic(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("code") == 1) {//解析成功
                // getJSONObject throws when data or list is missing, which sends the reply to the
                // catch block with the current rows kept.
                JSONObject data = obj.getJSONObject("data").getJSONObject("list");
                pageCount = data.optInt("last_page");
                // currentPage is taken from the reply, so the page number the server returns
                // decides the next step: current_page 1 clears the list, and any other value
                // appends.
                currentPage = data.optInt("current_page");
                if (currentPage == 1)
                    list_dynamic.clear();
                if (data != null) {
                    // The Gson instance registers ArraySecurityAdapter for every List type, so
                    // list fields in FocusFansListBean are read through that adapter.
                    Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                    FocusFansListBean bean = gson.fromJson(data.toString(), FocusFansListBean.class);
                    if (null != bean && null != bean.getData()) {
                        for (FocusDynamicBean itemBean : bean.getData()) {
                            // Entries for the uid whose list is shown are skipped, so that user
                            // never appears in their own list.
                            if (itemBean.getUid() == uid)
                                continue;
                            list_dynamic.add(new DynamicEntity(4, itemBean));
                        }
                    }

                } else {
                    if (currentPage == 1) {
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(2, null));
                    }
                }
            } else {
                // A reply with any other code replaces page 1 with a single type 2 row; on later
                // pages the list stays as it is.
                if (currentPage == 1) {
                    list_dynamic.clear();
                    list_dynamic.add(new DynamicEntity(2, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        // Runs on the normal path and after the JSONException path, so the adapter is told of any
        // clearing done before a parse error.
        adapter.notifyDataSetChanged();
    }

    private void doPrise(String uid, String dynamicID, String zan_cancleZan) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<RequestParams>();
                // id is fixed at "0" and is_works at "1", with the dynamic id in works_id; del
                // chooses between like and undo.
                params.add(new RequestParams("id", "0"));
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("is_works", "1"));
                params.add(new RequestParams("works_id", dynamicID));
                params.add(new RequestParams("del", zan_cancleZan));//0代表赞  1代表取消赞
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // obtainMessage with an object fills what and obj together, the pair that
                        // case 2 reads back.
                        handler.obtainMessage(2, new String[]{dynamicID, zan_cancleZan}).sendToTarget();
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

    /**
     * 显示确认关注的dialog
     */
    private void showWarnFlow(String uid, String follow_uid) {
        NormalDialog mDialog = new NormalDialog(context);
        mDialog.content("确定关注？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();
        // The first callback only dismisses; the second dismisses and then sends the follow
        // request, so nothing is sent until the viewer confirms.
        mDialog.setOnBtnClickL(() -> mDialog.dismiss(),
                () -> {
                    mDialog.dismiss();
                    doFollow(uid, follow_uid);
                });
    }

    /**
     * 关注/取消关注 接口
     *
     * @param uid        用户id
     * @param dynamicID  关注的id
     */
    private void doFollow(String uid, String dynamicID) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("id", dynamicID));
                OkHttpUtils.doPost("https://server.example" + Constant.POST_USER_FOLLOW_NEW, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        // dynamicID was built from an int, so parsing it back here succeeds; case
                        // 5 reads the followed id from arg1.
                        message.arg1 = Integer.parseInt(dynamicID);
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 关注状态改变之后，从列表中移除该用户并更新当前页面
     */
    private void updateFollow(int uid) {
        List<DynamicEntity> temp = new ArrayList<>();
        // Rebuilds the list from type 4 rows whose uid differs from the followed one; placeholder
        // rows of other types are dropped as well.
        for (int i = 0; i < list_dynamic.size(); i++) {
            if (list_dynamic.get(i).getItemType() == 4) {
                FocusDynamicBean data = (FocusDynamicBean) list_dynamic.get(i).getData();
                if (uid != data.getUid())
                    temp.add(new DynamicEntity(4, data));
            }
        }
        // When no rows are left, a single type 2 row is shown, the same row used for an empty page
        // 1.
        if (temp.size() <= 0) {
            temp.add(new DynamicEntity(2, null));
        }
        list_dynamic.clear();
        list_dynamic.addAll(temp);
        adapter.notifyDataSetChanged();
        // Type 1 is the event type that focusChanged reacts to, and publicUid tells receivers
        // which user was followed.
        FocusChangedEvent event = new FocusChangedEvent(1);
        event.setPublicUid(uid);
        EventBus.getDefault().post(event);
    }

    /**
     * 点击头像 跳转到个人详情页
     */
    private void go2UserCenter(int worksuid, int follow) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", worksuid);//进入个人中心页面的用户的uid
        // The follow state goes along with the uid, so the profile screen starts with it.
        intent.putExtra("follow", follow);
        startActivity(intent);
    }

    /**
     * 关注状态改变时刷新当前数据
     */
    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        // Only type 1 events reload page 1; events of other types are ignored.
        if (event.getType() == 1) {
            doRefresh();
        }
    }
}
