/*
 * Lists dynamics fetched from the user-follow-dynamic endpoint with type 2 in a vertical list, and
 * lets the user praise an item or follow its author from that list. The user id comes from the
 * SpUtils key id. Page 1 loads in initView, and later pages load through the load-more listener.
 * Every network call runs on a fresh thread and reports back to one handler by message code: 0 and
 * 1 for the list, 2 and 3 for praise, 4 and 5 for follow. A successful follow removes that
 * author's items through updateFollow and posts a FocusChangedEvent, and receiving a type 1 event
 * reloads page 1.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_MyFans extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private MyLinearLayoutManager layoutManager;
    /**
     * Shared with the adapter: type 4 entries hold a FocusDynamicBean, type 2 marks an empty page
     * or an emptied list, and type 3 marks a failed first-page request.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();

    private DynamicAdapter adapter;

    private int uid = -1;

    /**
     * Holds the author uid from the last follow tap. The follow reply carries its own author in
     * arg1 and does not read this field.
     */
    private int publicFollowId;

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
        View view = inflater.inflate(R.layout.fg_my_fans, container, false);
        // The stored login id, or -1 if absent. It is used to skip the user's own dynamics and is
        // sent as the uid in praise and follow requests.
        uid = (int) SpUtils.get(context, "id", -1);
        initView(view);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = view.findViewById(R.id.refresh_myFans);
        initRefresh(refreshLayout, context);

        recyclerView = view.findViewById(R.id.rv_myFans);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic, context);
        recyclerView.setAdapter(adapter);

        //设置分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(dividerItemDecoration);

        //防止item刷新闪动
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Praise and follow taps reach childClickListener, which tells them apart by child view
        // id.
        adapter.setOnItemChildClickListener(childClickListener);

        getMyFansDynamic(uid, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        refreshLayout.setEnableRefresh(false);
        // Load-more fetches the next page only while currentPage is below pageCount. Otherwise it
        // closes the footer and shows no more data.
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
        // Clears the no-more flag and restarts at page 1, whose reply replaces the list.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getMyFansDynamic(uid, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage ++;
        getMyFansDynamic(uid, currentPage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // A first-page failure swaps in a single type 3 entry. A later-page failure
                    // steps currentPage back, so the next load-more refetches that page.
                    if (currentPage == 1) {
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(3, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String res = (String) msg.obj;
                    parseMyFansDynamic(res);
                    break;
                case 2:
                    sLog("点赞失败");
                    // Undoes the optimistic toggle that childClickListener made for the matching
                    // dynamic id. Example: a cancel (del 1) had moved praise from 1 to 0 and
                    // praisenum from 5 to 4, and wasCancel restores praise 1 and praisenum 5. Only
                    // the first matching type 4 entry is changed.
                    String[] failedPrise = (String[]) msg.obj;
                    for (int i = 0; i < list_dynamic.size(); i++) {
                        if (list_dynamic.get(i).getItemType() != 4) continue;
                        FocusDynamicBean failedBean = (FocusDynamicBean) list_dynamic.get(i).getData();
                        if ((failedBean.getId() + "").equals(failedPrise[0])) {
                            boolean wasCancel = "1".equals(failedPrise[1]);
                            failedBean.setPraise(wasCancel ? 1 : 0);
                            failedBean.setPraisenum(failedBean.getPraisenum() + (wasCancel ? 1 : -1));
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;
                case 3:
                    // A praise reply is only logged; the state set on the tap is left as it is.
                    String res2 = (String) msg.obj;
                    sLog(res2);
                    break;
                case 4:
                    // A follow network failure is only logged, and the list does not change.
                    sLog("关注/取消关注失败");
                    break;
                case 5:
                    String res3 = (String) msg.obj;
                    sLog(res3);
                    // arg1 is the author sent with the follow request this reply answers; only
                    // code 1 removes it.
                    if (!OkHttpUtils.isSuccess(res3)) {
                        break;
                    }
                    updateFollow(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The page argument is captured when the thread starts, while the reply is parsed against the
     * currentPage field.
     */
    private void getMyFansDynamic(final int id, final int currentPage){
        new Thread(){
            @Override
            public void run() {
                super.run();
                int uid = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", uid+""));
                params.add(new RequestParams("type", "2"));
                params.add(new RequestParams("page", currentPage+""));
                OkHttpUtils.doPost("https://api.server.example" + Constant.POST_USER_FOLLOW_DYNAMIC, params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, and only the string is passed
                        // to the handler.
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

    private void parseMyFansDynamic(String res){
        try {
            JSONObject root = new JSONObject(res);
            int code = root.getInt("code");
            if (code == 1) {
                if (currentPage == 1) {
                    list_dynamic.clear();
                }

                // data must be an object, because getJSONObject throws otherwise and control goes
                // to the catch. list may be absent: optJSONObject then returns null, and a first
                // page shows the type 2 placeholder.
                JSONObject obj = root.getJSONObject("data");
                JSONObject listObj = obj.optJSONObject("list");

                if (listObj != null) {
                    // ArraySecurityAdapter is registered for every List type, so list-typed fields
                    // in the bean are parsed through it.
                    Gson gson = new GsonBuilder()
                            .registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter())
                            .create();
                    FocusFansListBean list = gson.fromJson(listObj.toString(), FocusFansListBean.class);

                    if (list != null && list.getData() != null) {
                        for (FocusDynamicBean bean : list.getData()) {
                            // Dynamics by the logged-in user are skipped, so a page can add fewer
                            // items than the server sent, or none at all.
                            if (bean.getUid() == uid) continue;
                            DynamicEntity dynamicItem = new DynamicEntity(4, bean);
                            list_dynamic.add(dynamicItem);
                        }
                    }
                    // optInt gives 0 when last_page is missing, which blocks further load-more
                    // because currentPage is at least 1.
                    pageCount = listObj.optInt("last_page");
                }else{
                    if (currentPage == 1) {
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(2, null));
                    }
                }
            }else{
                if (currentPage == 1) {
                    list_dynamic.clear();
                    list_dynamic.add(new DynamicEntity(2, null));
                }
            }
        } catch (JSONException e) {
            // No placeholder is added here. On page 1 the earlier clear may already have emptied
            // the list, and the adapter is still notified below.
            e.printStackTrace();
            dateErr(e);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点赞
     * @param uid  用户ID
     * @param dynamicId  动态ID
     * @param zan_cancleZan 点赞/取消点赞
     */
    private void doPrise(String uid, String dynamicId, String zan_cancleZan) {
        // Sends the praise or cancel on a new thread. A network failure returns the id and the del
        // value as message 2 so the handler can revert the tap. Any HTTP reply goes to message 3.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", "0"));
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("is_works", "1"));  //1表示点赞作品
                params.add(new RequestParams("works_id", dynamicId));
                params.add(new RequestParams("del", zan_cancleZan)); //0点赞，1取消点赞
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(2, new String[]{dynamicId, zan_cancleZan}).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Like taps update the bean before the request is sent. Example: praise 1 with praisenum 5
     * becomes 0 and 4 and sends del 1, while praise 0 with 5 becomes 1 and 6 and sends del 0. The
     * tapped entry must be type 4, because its data is cast to FocusDynamicBean.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        int id = view.getId();
        switch (id) {
            case R.id.ll_item_dynamic_like:
                FocusDynamicBean likeData = (FocusDynamicBean) list_dynamic.get(position).getData();
                String dynamicId = likeData.getId() + "";
                int praisenum = likeData.getPraisenum();
                if (likeData.getPraise() == 1) {
                    likeData.setPraise(0);
                    likeData.setPraisenum(--praisenum);
                    doPrise(uid+"", dynamicId, "1");
                }else{
                    likeData.setPraise(1);
                    likeData.setPraisenum(++praisenum);
                    doPrise(uid+"", dynamicId, "0");
                }
                adapter.notifyItemChanged(position);
                break;
            // Follow taps ask for confirmation first; nothing is sent if the user picks the first
            // button.
            case R.id.tv_flow:
                FocusDynamicBean user = (FocusDynamicBean) list_dynamic.get(position).getData();
                // Kept in a field; the follow reply (what 5) carries the author it removes.
                publicFollowId = user.getUid();
                showWarnFlow(uid+"", publicFollowId+"");
                break;
        }
    };

    private void showWarnFlow(final String userUid, final String dynamcUid) {
        NormalDialog normalDialog = new NormalDialog(context);
        normalDialog.content("确定关注？").style(NormalDialog.STYLE_TWO).titleTextSize(23)
                .showAnim(DialogUtils.mBasIn).dismissAnim(DialogUtils.mBasOut).show();
        // The first button only closes the dialog; the second closes it and sends the follow
        // request.
        normalDialog.setOnBtnClickL(() -> normalDialog.dismiss(), () -> {
            normalDialog.dismiss();
            doFollow(userUid, dynamcUid);
        });
    }

    /**
     * Posts the user uid and the author id. Any reply goes to message 5 with the author parsed
     * back into arg1, which works because the id began as an int. A network failure goes to
     * message 4.
     */
    private void doFollow(final String uid, final String dynamicUid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("id", dynamicUid));
                OkHttpUtils.doPost("https://api.server.example" + Constant.POST_USER_FOLLOW, params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.arg1 = Integer.parseInt(dynamicUid);
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Rebuilds the list from the type 4 entries whose author is not followUid and drops
     * placeholder entries of other types. Example: entries by authors 7, 9 and 7 with followUid 7
     * leave one entry for author 9. If every entry was by 7, the list becomes a single type 2
     * entry.
     */
    private void updateFollow(int followUid) {
        List<DynamicEntity> cancelList = new ArrayList<>();
        for (int i = 0; i < list_dynamic.size(); i++) {
            if (list_dynamic.get(i).getItemType() == 4) {
                FocusDynamicBean data = (FocusDynamicBean) list_dynamic.get(i).getData();
                if (followUid != data.getUid()) {
                    cancelList.add(new DynamicEntity(4, data));
                }
            }
        }
        if (cancelList.size() <= 0) {
            cancelList.add(new DynamicEntity(2, null));
        }
        list_dynamic.clear();
        list_dynamic.addAll(cancelList);
        adapter.notifyDataSetChanged();

        // A type 1 event carrying the uid tells subscribers which author was followed.
        FocusChangedEvent event = new FocusChangedEvent(1);
        event.setPublicUid(followUid);
        EventBus.getDefault().post(event);
    }

    /**
     * A type 1 event resets paging and reloads page 1; other event types are ignored.
     */
    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        if (event.getType() == 1) {
            doRefresh();
        }
    }
}
