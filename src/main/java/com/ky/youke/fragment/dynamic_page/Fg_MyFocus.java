/*
 * Shows a paged feed of posts from users the current user follows, and lets the user like posts
 * and unfollow their authors from the list. Each network call runs on a new thread through
 * OkHttpUtils, and its callback sends a numbered message to the handler, which updates
 * list_dynamic and the adapter. currentPage and pageCount are shared by the load-more listener,
 * the request and the parser: the page number is raised before a request and lowered again if that
 * later page fails. Unfollowing goes through a confirm dialog; a successful reply removes that
 * user's items and posts a FocusChangedEvent, and receiving a type 1 event reloads from page one.
 */
package com.ky.youke.fragment.dynamic_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.DynamicAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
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
 * 我的关注，关注人动态记录界面片段
 */

public class Fg_MyFocus extends BaseFragment{

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    /**
     * Backing list handed to the adapter in initView, so every change to it is followed by a
     * notify call on the adapter.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();
    private Context context;

    /**
     * Read from SpUtils in onCreateView, with -1 when no id is stored; used to hide the user's own
     * posts and sent as the uid with likes.
     */
    private int uid = -1;
    /**
     * Always 1 after doRefresh, raised by doLoadMore and lowered again by handler case 0 when a
     * later page fails.
     */
    private int currentPage = 1;//当前页码，默认为我的动态第一页
    /**
     * Overwritten by each parsed response from the last_page field.
     */
    private int pageCount = 1;//总共的页码数，默认为1

    private int publicFollowId;//公共关注id

    /**
     * Worker-thread callbacks post here so list and view changes run on the handler's thread.
     * Message codes are: 0 feed failure, 1 feed body, 2 like failure, 3 like reply, 4 follow
     * failure, 5 follow reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // On page one the list is replaced by a single type 3 entry rather than
                    // keeping old rows; on a later page the counter is rolled back, e.g. a failed
                    // load of page 3 sets currentPage back to 2 so the next load-more asks for
                    // page 3 again.
                    if(currentPage == 1){//第一页请求失败
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(3,null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);

                    String dynamicJson = (String) msg.obj;
                    parseMyFocusDynamic(dynamicJson);

                    break;
                case 2:
                    sLog("点赞失败");
                    // msg.obj is the {post id, del flag} pair built in doPrise, which undoPraise
                    // uses to find the post and reverse the local change.
                    DynamicEntity.undoPraise(list_dynamic, DynamicEntity.type_focus_dynamic, (String[]) msg.obj, adapter);
                    break;
                case 3:
                    String prise_result = (String) msg.obj;
                    sLog(prise_result);
                    break;
                case 4:
                    sLog("关注/取消关注失败");
                    break;
                case 5:
                    String follow_result = (String) msg.obj;
                    sLog(follow_result);

                    // arg1 is the uid sent with the follow request this reply answers; only code
                    // 1 removes it.
                    if (!OkHttpUtils.isSuccess(follow_result)) {
                        break;
                    }
                    // arg1 is set in doFollow from the id sent with the request, i.e. the
                    // unfollowed user's uid.
                    updateFollow(msg.arg1);

                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_my_focus,container,false);
        uid = (int) SpUtils.get(context,"id",-1);
        initView(view);
        return view;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        refreshLayout = v.findViewById(R.id.refresh_myFocus);
        initRefresh(refreshLayout,context);
        recyclerView = v.findViewById(R.id.rv_myFocus);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic,context);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context,R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(divider);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//按修改数据看
        adapter.setOnItemChildClickListener(childClickListener);
        //刷新
        getMyFocusDynamic(uid,currentPage);

    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Pull-to-refresh is off, so page one is reloaded only through doRefresh, which
        // focusChanged calls.
        refreshLayout.setEnableRefresh(false);
        // With currentPage 2 and pageCount 3 this loads page 3; at currentPage 3 it stops the
        // spinner and marks that there is no more data.
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            //上拉加载

            if(currentPage < pageCount){
                doLoadMore();
            }else{
                refreshLayout1.finishLoadMore();
                refreshLayout1.setNoMoreData(true);
            }

        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data flag set by the load-more listener, so paging works again after
        // the reset.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getMyFocusDynamic(uid,currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Raised before the request so the parser sees the new page; case 0 undoes it on failure.
        ++currentPage;
        getMyFocusDynamic(uid,currentPage);
    }

    //接收改变的关注事件
    @Subscribe
    public void focusChanged(FocusChangedEvent e){
        Log.d("receiveEvent:","FocusChangedEvent");
        // Only type 1 events reload the feed; other types are ignored.
        if (e.getType()==1){
            doRefresh();
        }
    }


    //获取关注人动态数据
    private void getMyFocusDynamic(int uid, int currentPage) {
        // The page number is captured when the call is made, and the reply reaches the handler as
        // message 0 or 1.
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The uid is re-read from SpUtils on the worker thread for each request.
                int uid = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<RequestParams>();
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("type", "1"));
                params.add(new RequestParams("page", currentPage + ""));

                OkHttpUtils.doPost("https://api.youke.example" + Constant.POST_USER_FOLLOW_DYNAMIC, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the OkHttp callback thread; parsing and list changes
                        // are left to the handler.
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseMyFocusDynamic(String dynamicJson) {
        try {
            JSONObject jsonObject = new JSONObject(dynamicJson);
            // Only code 1 is treated as success. Page one clears the list before appending so a
            // reload replaces the feed; later pages append.
            if (jsonObject.getInt("code") == 1) {
                if (currentPage == 1) {//第一页直接重置
                    list_dynamic.clear();
                }
                jsonObject = jsonObject.getJSONObject("data");
                jsonObject = jsonObject.getJSONObject("list");
                // optInt gives 0 when last_page is absent, so currentPage < pageCount is false and
                // load-more stops.
                pageCount = jsonObject.optInt("last_page");
                if (jsonObject != null) {
                    // ArraySecurityAdapter is registered for every List type before the page
                    // object is parsed into FocusFansListBean.
                    Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter())
                            .create();
                    FocusFansListBean dynamicBean = gson.fromJson(jsonObject.toString(), FocusFansListBean.class);
                    if(dynamicBean != null && dynamicBean.getData() != null){
                        for (FocusDynamicBean bean : dynamicBean.getData()) {
                            // Posts by the current user are skipped, so a page may add fewer rows
                            // than the server returned.
                            if (bean.getUid() != uid)
                                list_dynamic.add(new DynamicEntity(1, bean));
                        }
                    }
                } else if (currentPage == 1) {
                    list_dynamic.clear();
                    list_dynamic.add(new DynamicEntity(2, null));
                }
            } else if (currentPage == 1) {
                list_dynamic.clear();
                list_dynamic.add(new DynamicEntity(2, null));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body is handed to dateErr, and the adapter is still notified below.
            dateErr(e);
        }
        // Runs after every outcome, so changes from any branch above reach the view.
        adapter.notifyDataSetChanged();
    }


    //点赞/取消点赞
    private void doPrise(String uid, String dynamicID, String zan_cancleZan) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<RequestParams>();
                params.add(new RequestParams("id", "0"));
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("is_works", "1"));
                params.add(new RequestParams("works_id", dynamicID));
                params.add(new RequestParams("del", zan_cancleZan));//点赞创建数据值为0；取消点赞值为1
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both the post id and the del flag go back to the handler, which needs
                        // them to undo the optimistic change.
                        handler.obtainMessage(2, new String[]{dynamicID, zan_cancleZan}).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        // The reply is only logged in case 3; the local like state is not changed
                        // again here.
                        msg.what = 3;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //点击关注（取消关注提示）
    private void showWarnFlow(String uid, String dynamicID) {
        // The first button just closes the dialog; the second closes it and sends the unfollow
        // request.
        NormalDialog dialog = new NormalDialog(context);

        dialog.content("确定取消关注？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        dialog.setOnBtnClickL(() -> dialog.dismiss(),
                () -> {
                    dialog.dismiss();
                    doFollow(uid, dynamicID);
                });
    }

    //关注/取消关注操作
    private void doFollow(String uid, String dynamicID) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<RequestParams>();
                params.add(new RequestParams("uid", uid));
                // The id parameter carries the target user's uid, since the click listener passes
                // flow_uid as the second argument.
                params.add(new RequestParams("id", dynamicID));

                OkHttpUtils.doPost("https://api.youke.example" + Constant.POST_USER_FOLLOW, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        // The id string always comes from an int in the click listener, so
                        // parseInt succeeds here.
                        msg.arg1 = Integer.parseInt(dynamicID);
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }


    //刷新 移除取消关注的item
    private void updateFollow(int fllowId){
        // Rebuilds the list keeping only type 1 entries whose author differs from fllowId, so
        // placeholder entries are dropped too. For example, with posts by users 7, 42, 7 and
        // fllowId 7, only the post by 42 remains.
        List<DynamicEntity> temp = new ArrayList<>();
        for(int i = 0;i < list_dynamic.size(); i++){
            if(list_dynamic.get(i).getItemType() == 1){
                FocusDynamicBean dynamicBean = (FocusDynamicBean)list_dynamic.get(i).getData();
                if(fllowId != dynamicBean.getUid()){
                    temp.add(new DynamicEntity(1,dynamicBean));
                }
            }
        }
        // When every row was removed, a single type 2 entry is shown instead of an empty list.
        if(temp.size() <= 0)temp.add(new DynamicEntity(2,null));
        list_dynamic.clear();
        list_dynamic.addAll(temp);
        adapter.notifyDataSetChanged();

        //取消关注后通知其他界面更新
        FocusChangedEvent event = new FocusChangedEvent(1);
        // The event carries the unfollowed uid so receivers can tell which user changed.
        event.setPublicUid(fllowId);
        EventBus.getDefault().post(event);
    }


    /**
     * Row positions index straight into list_dynamic, so they only hold while the list and the
     * adapter stay in step.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.ll_item_dynamic_like://点赞
                // The like state and count change locally before the request is sent. A failure
                // (message 2) puts them back.
                FocusDynamicBean bean = (FocusDynamicBean) list_dynamic.get(position).getData();
                String dynamicID = "" + bean.getId();
                int praiseNum = bean.getPraisenum();

                // Toggling flips the flag and moves the count by one, e.g. praise 1 with 5 likes
                // becomes praise 0 with 4 and sends del 1; praise 0 with 5 becomes praise 1 with 6
                // and sends del 0.
                if (bean.getPraise() == 1) {//现在是已经点赞（点赞点击后为取消点赞）
                    bean.setPraise(0);
                    bean.setPraisenum(praiseNum - 1);
                    doPrise("" + uid, dynamicID, "1");
                } else {
                    bean.setPraise(1);
                    bean.setPraisenum(praiseNum + 1);
                    doPrise("" + uid, dynamicID, "0");
                }
                adapter.notifyItemChanged(position);

                break;
            case R.id.tv_flow://关注
                FocusDynamicBean bean2 = (FocusDynamicBean) list_dynamic.get(position).getData();
                // This button always opens the unfollow confirmation, since every post in this
                // feed comes from a followed user.
                int flow_uid = bean2.getUid();
                publicFollowId = flow_uid;
                showWarnFlow("" + uid, "" + flow_uid);//当前是否已经关注了(进行点击相反的操作)

                break;
        }

    };

}
