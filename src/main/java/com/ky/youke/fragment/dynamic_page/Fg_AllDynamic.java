/*
 * Shows a paged list of dynamics in a pull-to-refresh RecyclerView, and from each row the user can
 * like it, follow its author, open its details or open the author's page. Each request runs on a
 * new thread through OkHttpUtils and sends its outcome to a Handler, where the message what code
 * chooses how the list is updated. currentPage and pageCount drive paging: refresh resets to page
 * 1, load-more increments, and list replies for any page other than currentPage are dropped. A
 * like changes its row at once and is rolled back if the request fails. A follow changes rows only
 * after a successful reply and then posts a FocusChangedEvent. Two EventBus subscriber methods
 * react to follow changes raised by the user list and to a newly published dynamic.
 */
package com.ky.youke.fragment.dynamic_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ky.youke.R;
import com.ky.youke.activity.dynamic.DynamicDetailActivity;
import com.ky.youke.activity.dynamic.UserCenterActivity;
import com.ky.youke.adapter.dynamic.DynamicAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamicBean;
import com.ky.youke.bean.dynamic.DynamicEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.event.PublicDynamicSucceedEvent;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.gson.ArraySecurityAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
 * Des：全部动态
 */
public class Fg_AllDynamic extends BaseFragment {

    /**
     * Set in onAttach and used for views, preferences and intents, so it must be set before
     * initView runs.
     */
    private Context context;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared with the adapter. Type 0 rows carry a DynamicBean, while type 2 (page 1
     * with no records) and type 3 (page 1 failed) carry null data, which is why the loops below
     * check the type before casting.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();
    /**
     * Page of the latest list request: it starts at 1, returns to 1 on refresh, rises on load-more
     * and drops back if that page fails.
     */
    private int currentPage = 1;
    /**
     * last_page from the most recent successful reply, and load-more runs only while currentPage
     * is below it. Starting at 1 means load-more does nothing before the first reply arrives.
     */
    private int pageCount = 1;

    /**
     * Both are -1 until a follow button is tapped, then hold the tapped row's uid and follow state
     * for doFollow to snapshot.
     */
    private int publicUserId = -1;
    private int publicFollow = -1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_all_dynamic, container, false);
        Bundle bundle = getArguments();
        // initView also fires the first page request, so loading starts when the view is created.
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_dynamic);
        // Registers the refresh and load-more listeners that call back into doRefresh and
        // doLoadMore.
        initRefresh(refreshLayout, context);
        recyclerView = view.findViewById(R.id.rv_dynamic);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic, context);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_10);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Taps on row buttons are routed by view id through childClickListener.
        adapter.setOnItemChildClickListener(childClickListener);

        // currentPage is still 1 here, so this loads the first page.
        getAllDynamic(currentPage);
    }

    /**
     * 处理点击事件
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        // The id of the tapped child view selects the action, and each branch reads the
        // DynamicBean of the row at position.
        switch (view.getId()) {
            case R.id.item_dynamic_userIcon://用户头像
                DynamicBean data = (DynamicBean) list_dynamic.get(position).getData();
                int id = data.getId();
                // Passes the author uid, the dynamic id and the row's current follow state on to
                // the user center.
                go2UserCenter(data.getUid(), id, data.getFollow());
                break;
            case R.id.ll_item_dynamic_discuss://进入动态详情
                go2Detail((DynamicBean) list_dynamic.get(position).getData());
                break;
            case R.id.ll_item_dynamic_like://点赞/取消点赞
                DynamicBean bean = (DynamicBean) list_dynamic.get(position).getData();
                String dynamicID = bean.getId() + "";
                int praisenum = bean.getPraisenum();
                // The row changes before the request is sent: praise flips, the count moves by
                // one, and del is 1 to cancel or 0 to like. Example: praise 1 with count 5 becomes
                // praise 0 with count 4 and sends del 1.
                if (bean.getPraise() == 1) {//表示已点赞，需要取消
                    bean.setPraise(0);
                    bean.setPraisenum(praisenum - 1);
                    doPrise(dynamicID, "1");
                } else {
                    bean.setPraise(1);
                    bean.setPraisenum(praisenum + 1);
                    doPrise(dynamicID, "0");
                }
                // Redraws only this row, and because change animations were turned off no
                // crossfade runs.
                adapter.notifyItemChanged(position);
                break;
            case R.id.tv_flow:
                DynamicBean dynamicBean = (DynamicBean) list_dynamic.get(position).getData();
                int uid = dynamicBean.getUid();
                // Saved for doFollow, which passes them on to the handler's success branch.
                publicUserId = dynamicBean.getUid();
                publicFollow = dynamicBean.getFollow();
                String userID = uid + "";
                doFollow(userID);
                break;
            default:
                break;
        }
    };

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Pull-down refresh always reloads page 1, while load-more needs a further page to exist.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(refresh -> {
            // Example: with pageCount 3, pages 2 and 3 are fetched, and at currentPage 3 the
            // footer is closed and marked as having no more data instead.
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                refresh.finishLoadMore();
                refresh.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data mark left by the last page so that load-more works again after a
        // refresh.
        refreshLayout.setNoMoreData(false);
        // Replies still in flight for other pages no longer match currentPage, so the handler
        // discards them.
        currentPage = 1;
        getAllDynamic(currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // currentPage moves before the reply arrives, and handler case 0 steps it back if this
        // page fails.
        currentPage++;
        getAllDynamic(currentPage);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取全部动态请求失败
                    // arg1 carries the requested page, so a stale page, such as a load-more
                    // overtaken by a refresh, is ignored.
                    if (msg.arg1 != currentPage) {
                        break;
                    }
                    // Both are closed because the failed request may have come from either
                    // gesture.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // Failure replaces the list with a type 3 row only on page 1. A failed later
                    // page leaves the rows already shown and steps currentPage back.
                    if (currentPage == 1) {
                        list_dynamic.clear();
                        list_dynamic.add(new DynamicEntity(3, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;

                case 1://获取全部动态返回
                    // Uses the same stale-page check as case 0, so an old reply cannot overwrite a
                    // newer list.
                    if (msg.arg1 != currentPage) {
                        break;
                    }
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    String dynamics = (String) msg.obj;
                    // parseDynamic uses currentPage to decide between replacing the rows and
                    // appending to them.
                    parseDynamic(dynamics);
                    break;

                case 2:
                    sLog("\u70b9\u8d5e\u5931\u8d25");
                    // arg1 is the praise value the row had before the tap and obj is the dynamic
                    // id, which restorePraise uses to put the state back.
                    restorePraise((String) msg.obj, msg.arg1);
                    break;

                case 3:
                    // The like reply body is only logged, and the row keeps the state it was given
                    // at tap time.
                    String prise = (String) msg.obj;
                    sLog(prise);
                    break;

                case 4:
                    // The list was never changed for a follow, so a failure has nothing to roll
                    // back.
                    sLog("\u5173\u6ce8/\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
                    break;

                case 5:
                    String follow = (String) msg.obj;
                    // Uses the uid and follow captured when tv_flow was tapped, once the reply
                    // has code 1.
                    if (!OkHttpUtils.isSuccess(follow)) {
                        break;
                    }
                    // arg1 and arg2 are the uid and the prior follow state snapshotted in
                    // doFollow.
                    updateFollow(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds each type 0 row whose id text equals dynamicID and, if its praise differs from the
     * saved value, restores that value and moves the count one step toward it. Example: with a
     * saved praise of 1, a row at praise 0 and count 4 becomes praise 1 and count 5. Matching by
     * id keeps this correct after a reload, and a row already at the saved value is left
     * unchanged.
     */
    private void restorePraise(String dynamicID, int praise) {
        for (int i = 0; i < list_dynamic.size(); i++) {
            if (list_dynamic.get(i).getItemType() == 0) {
                DynamicBean bean = (DynamicBean) list_dynamic.get(i).getData();
                if (dynamicID.equals(bean.getId() + "") && bean.getPraise() != praise) {
                    bean.setPraise(praise);
                    bean.setPraisenum(bean.getPraisenum() + (praise == 1 ? 1 : -1));
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Sets every row by the same author to the opposite of the follow state captured at tap time,
     * not each row's current value, because one author can have many dynamics in the list.
     * Example: a captured follow of 1 sets all of that author's rows to 0.
     */
    private void updateFollow(int uid, int follow) {
        int temp;
        if (follow == 1) {//已经关注了，取消关注
            temp = 0;
        } else {
            temp = 1;
        }
        for (int i = 0; i < list_dynamic.size(); i++) {
            if (list_dynamic.get(i).getItemType() == 0) {
                DynamicBean dynamicBean = (DynamicBean) list_dynamic.get(i).getData();
                if (uid == dynamicBean.getUid()) {
                    dynamicBean.setFollow(temp);
                }
            }
        }
        // Uses a full redraw because the matching rows can be anywhere in the list.
        adapter.notifyDataSetChanged();
        //同时发布事件去修改用户列表界面的关注状态
        FocusChangedEvent event = new FocusChangedEvent(1);
        // Type 1 marks the change as coming from this list, and focusChanged here handles only
        // type 0, so this fragment does not flip its own rows a second time.
        event.setPublicUid(uid);
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        if (event.getType() == 0) {
            int publicUid = event.getPublicUid();
            for (int i = 0; i < list_dynamic.size(); i++) {
                if (list_dynamic.get(i).getItemType() == 0) {
                    DynamicBean bean = (DynamicBean) list_dynamic.get(i).getData();
                    if (publicUid == bean.getUid()) {
                        if (bean.getFollow() == 0) {
                            bean.setFollow(1);
                        } else {
                            bean.setFollow(0);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void publicRefresh(PublicDynamicSucceedEvent event) {
        doRefresh();
    }

    /**
     * 获取全部动态
     */
    private void getAllDynamic(int page) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // -1 is the default when no id is stored in preferences.
                int sp_id = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", sp_id + ""));
                list.add(new RequestParams("page", page + ""));
                OkHttpUtils.doPost("https://server.example" + Constant.POST_ALL_DYNAMIC, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendMessage(handler.obtainMessage(0, page, 0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status arrives here, including error statuses. The body is read
                        // to a String so the handler never touches the Response.
                        String result = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = page;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 解析动态
     */
    private void parseDynamic(String s) {
        // Expects code plus list.last_page and list.data. With code 1 and rows present, the rows
        // replace the list on page 1 and are appended on later pages. An empty page 1, or a code
        // other than 1 on page 1, leaves a single type 2 row. A code other than 1 on a later page
        // changes nothing.
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            if (code == 1) {//获取动态列表成功
                if (currentPage == 1) {
                    list_dynamic.clear();//仅第一页要清除掉之前的数据
                }
                JSONObject list = jsonObject.getJSONObject("list");
                // pageCount is refreshed from each successful reply, so load-more follows the
                // latest count the server reports.
                pageCount = list.getInt("last_page");
                JSONArray data = list.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = (JSONObject) data.get(i);
                        // Registered as a hierarchy adapter, ArraySecurityAdapter handles every
                        // List-typed value while the bean is parsed.
                        Gson gson_dynamic = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                        DynamicBean dynamicBean = gson_dynamic.fromJson(obj.toString(), DynamicBean.class);
                        list_dynamic.add(new DynamicEntity(0, dynamicBean));
                    }
                } else if (currentPage == 1) {
                    list_dynamic.clear();
                    list_dynamic.add(new DynamicEntity(2, null));
                }
            } else if (currentPage == 1) {//未找到记录，也是需要显示的,仅限第一页
                list_dynamic.clear();
                list_dynamic.add(new DynamicEntity(2, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }

        // A single full notify covers every branch, including the error path.
        adapter.notifyDataSetChanged();
    }

    /**
     * @param dynamicID 动态ID
     * @param zan_cancleZan 0赞，1取消赞
     * 点赞
     */
    private void doPrise(String dynamicID, String zan_cancleZan) {
        // id 0 and is_works 1 are sent with every like request, and only works_id and del vary.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int sp_id = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> par = new ArrayList<>();
                par.add(new RequestParams("id", "0"));//默认的0
                par.add(new RequestParams("uid", sp_id + ""));
                par.add(new RequestParams("is_works", "1"));//默认的1
                par.add(new RequestParams("works_id", dynamicID));
                par.add(new RequestParams("del", zan_cancleZan));
                OkHttpUtils.doPost("https://server.example" + Constant.POST_USER_PRISE, par, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // arg1 is the praise the row had before the tap: 1 when del is 1, else 0.
                        handler.sendMessage(handler.obtainMessage(2, "1".equals(zan_cancleZan) ? 1 : 0, 0, dynamicID));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String prise = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = prise;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 关注或取消关注
     */
    private void doFollow(String dynamicID) {
        // The follow target is copied before the thread starts, so a later tap cannot change which
        // uid and state this reply reports.
        final int followUid = publicUserId;
        final int followState = publicFollow;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int sp_id = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> par = new ArrayList<>();
                par.add(new RequestParams("uid", "" + sp_id));//我的ID
                par.add(new RequestParams("id", dynamicID));//动态的作者uid
                OkHttpUtils.doPost("https://server.example" + Constant.POST_USER_FOLLOW_NEW, par, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure sends only the code and no uid, so no row changes.
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String follow = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.arg1 = followUid;
                        message.arg2 = followState;
                        message.obj = follow;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * @param bean 点击哪个item的bean
     * @desc 进入动态详情
     */
    private void go2Detail(DynamicBean bean) {
        // The whole bean is put in the intent, which Java only allows if DynamicBean is
        // Serializable or Parcelable.
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicUid", bean.getUid());
        intent.putExtra("dynamicId", bean.getId());
        intent.putExtra("dynamicDetailData", bean);
        startActivity(intent);
    }

    /**
     * @param uid 动态作者
     * @desc 进入用户中心
     */
    private void go2UserCenter(int uid, int id, int follow) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        // The uid extra is the signed-in user's id from preferences, or -1 if none is stored,
        // while publicUid is the author's id.
        intent.putExtra("uid", (int) SpUtils.get(context, "id", -1));
        intent.putExtra("publicUid", uid);
        intent.putExtra("dynamicID", id);
        intent.putExtra("follow", follow);
        startActivity(intent);
    }
}
