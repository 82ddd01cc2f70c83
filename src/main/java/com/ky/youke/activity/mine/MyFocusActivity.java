/*
 * Shows a paged feed of posts by the accounts a user follows, and lets the viewer like a post,
 * open a poster's profile, or unfollow a poster. Each network call starts a new thread whose
 * OkHttp callback posts a numbered message to the single `handler`, which applies the result.
 * Codes 0 and 1 carry the feed, 2 and 3 a like, and 4 and 5 an unfollow. `currentPage` and
 * `pageCount` are shared by refresh, load-more and parsing, and each successful feed reply
 * overwrites both. An accepted unfollow filters the list locally, then posts a
 * `FocusChangedEvent`, and `focusChanged` answers such events by reloading page one.
 */
package com.ky.youke.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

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

public class MyFocusActivity extends BaseActivity {

    private Context context = this;
    private SmartRefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private DynamicAdapter adapter;
    /**
     * Backing list handed to the adapter, so it must be changed in place. Type-1 entries wrap a
     * `FocusDynamicBean`. Types 2 and 3 are placeholders with null data: 2 when the server gives
     * no feed or an unfollow leaves nothing, 3 when the first page fails to load.
     */
    private List<DynamicEntity> list_dynamic = new ArrayList<>();
    /**
     * The user whose followed feed is requested; it stays -1 when the intent lacks the extra. The
     * parser also drops posts whose uid equals this value.
     */
    private int uid = -1;
    private int currentPage = 1;
    /**
     * Starts at 1, so a load-more before any reply moves `currentPage` to 2, finds 2 > 1 and sends
     * nothing.
     */
    private int pageCount = 1;
    private int publicFollowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_my_focus);
        // A missing extra still leads to a request, with uid sent as "-1".
        uid = getIntent().getIntExtra("uid", -1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_myFocus);
        refreshLayout = findViewById(R.id.refresh_myFocus);
        initRefresh(refreshLayout, context);
        recyclerView = findViewById(R.id.rv_myFocus);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(list_dynamic, context);
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);  //关闭item变化动画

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
        // First load always asks for page 1, because `currentPage` still holds its initial value
        // here.
        getMyFocusDynamic(uid, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refresh, Context context) {
        super.initRefresh(refresh, context);
        refresh.setEnableRefresh(true);
        refresh.setOnRefreshListener(re -> doRefresh());
        refresh.setOnLoadMoreListener(re -> doLoadMore());
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears any earlier no-more-data state, so load-more works again after the feed is
        // reloaded.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getMyFocusDynamic(uid, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Increments before the bound check. For example, with `pageCount` 3 and `currentPage` 3,
        // the page becomes 4, the spinner is stopped and nothing is sent. The counter stays past
        // `pageCount` until a refresh or a reply resets it.
        currentPage++;
        if (currentPage > pageCount) {
            refreshLayout.finishLoadMore();
            return;
        }
        getMyFocusDynamic(uid, currentPage);
    }

    /* 关注发生变化 */
    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        // Only type-1 events reload. `updateFollow` posts type 1, so when this activity receives
        // its own event, the locally filtered list is replaced by a fresh page one.
        if (event.getType() == 1) {
            doRefresh();
        }
    }

    /**
     * `position` indexes `list_dynamic` directly. Every branch casts that entry's data to
     * `FocusDynamicBean`, so it expects the clicked row to be a type-1 entry.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_dynamic_userIcon:  //用户头像
                // Opens the poster's profile with the follow flag set to 1.
                go2UserCenter(((FocusDynamicBean) list_dynamic.get(position).getData()).getUid(), 1);
                break;
            case R.id.ll_item_dynamic_like:
                FocusDynamicBean bean = (FocusDynamicBean) list_dynamic.get(position).getData();
                String dynamicID = bean.getId() + "";
                int likeNum = bean.getPraisenum();
                // Optimistic toggle: praise 1 means liked. For example, a liked post with 5 likes
                // becomes praise 0 with 4, and the request is sent with del "1". An unliked post
                // with 5 becomes 1 with 6, sent with del "0". Code 2 rolls the toggle back if the
                // request fails.
                if (bean.getPraise() == 1) {
                    bean.setPraise(0);
                    bean.setPraisenum(likeNum - 1);
                    doPrise(SpUtils.get(context, "id", -1) + "", dynamicID, "1");
                } else {
                    bean.setPraise(1);
                    bean.setPraisenum(likeNum + 1);
                    doPrise(SpUtils.get(context, "id", -1) + "", dynamicID, "0");
                }
                // Redraws just this row; the adapter holds the same bean instance that was just
                // changed.
                adapter.notifyItemChanged(position);
                break;
            case R.id.tv_flow:  //关注
                // Kept in a field; the unfollow reply (case 5) carries the user it was sent for.
                publicFollowId = ((FocusDynamicBean) list_dynamic.get(position).getData()).getUid();
                showWarnFlow(SpUtils.get(context, "id", -1) + "", publicFollowId + "");
                break;
            default:
                break;
        }
    };

    private void getMyFocusDynamic(int uid, int page) {
        // Posts uid, type "1" and the page number. A failed call sends code 0, and any reply sends
        // code 1 with the body text, which the handler parses.
        Log.i("testtest", "getMyFocusDynamic:" + page);
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid + ""));
                list.add(new RequestParams("type", "1"));
                list.add(new RequestParams("page", page + ""));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER_FOLLOW_DYNAMIC, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read inside the callback, so only a plain string crosses
                        // over to the handler.
                        String str = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = str;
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
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // After a failure on page 1, the list is replaced by the type-3 placeholder.
                    // On a later page, the counter steps back so the next load-more asks for the
                    // same page again. For example, page 3 fails, `currentPage` returns to 2, and
                    // the next load-more requests 3.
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
                    String str = (String) msg.obj;
                    parseMyFocusDynamic(str);
                    break;
                case 2:
                    sLog("点赞失败");
                    // `msg.obj` holds the post id and the del flag sent, so the toggle made in the
                    // click listener can be reversed.
                    DynamicEntity.undoPraise(list_dynamic, DynamicEntity.type_focus_dynamic, (String[]) msg.obj, adapter);
                    break;
                case 3:
                    String str1 = (String) msg.obj;
                    // Shows the server's reply text only. The local like state is kept as it was
                    // set, whatever the reply says.
                    sLog(str1);
                    break;
                case 4:
                    sLog("关注/取消关注失败");
                    break;
                case 5:
                    String str5 = (String) msg.obj;
                    sLog(str5);
                    // When the reply code is 1, rebuilds the list without the unfollowed user's
                    // entries, then posts a FocusChangedEvent.
                    try {
                        // `msg.arg1` is the followed user's id, parsed from the string `doFollow`
                        // sent. A reply that fails to parse is only printed, and the list stays as
                        // it was.
                        if (new JSONObject(str5).getInt("code") == 1) {
                            updateFollow(msg.arg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /* 解析个人关注动态 */
    private void parseMyFocusDynamic(String str) {
        // Placeholder before parsing, so a non-1 code or a parse failure never counts as success.
        int code = -1000;
        JSONObject jo;
        try {
            jo = new JSONObject(str);
            code = jo.getInt("code");
            if (code == 1) {
                JSONObject jo_data = jo.getJSONObject("data");
                JSONObject jo_list = jo_data.getJSONObject("list");
                // The server's paging replaces the local counters; `optInt` yields 0 when a key is
                // absent.
                pageCount = jo_list.optInt("last_page");
                currentPage = jo_list.optInt("current_page");
                // Page 1 replaces the list, while later pages append to it.
                if (currentPage == 1) {
                    list_dynamic.clear();
                }
                if (jo_list != null) {
                    Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
                    FocusFansListBean beans_dynamic = gson.fromJson(jo_list.toString(), FocusFansListBean.class);
                    if (beans_dynamic != null && beans_dynamic.getData() != null) {
                        for (FocusDynamicBean bean : beans_dynamic.getData()) {
                            // Posts by the user whose feed this is are not shown.
                            if (bean.getUid() == uid) continue;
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
            // Parse errors go to `dateErr`, and the adapter is still notified below.
            dateErr(e);
        }
        adapter.notifyDataSetChanged();
    }

    /* 点赞 */
    private void doPrise(String uid, String dynamicID, String zan_cancleZan) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("id", "0"));
                list.add(new RequestParams("uid", uid));
                list.add(new RequestParams("is_works", "1"));
                list.add(new RequestParams("works_id", dynamicID));
                list.add(new RequestParams("del", zan_cancleZan));
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = new String[]{dynamicID, zan_cancleZan};
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = str;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /* 取消关注弹窗 */
    private void showWarnFlow(String uid, String followId) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定取消关注？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();
        // The first button only closes the dialog. The second closes it and sends the unfollow, so
        // nothing changes unless the user confirms.
        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();
            doFollow(uid, followId);
        });
    }

    /* 取消关注 */
    private void doFollow(String uid, String followedId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid));
                list.add(new RequestParams("id", followedId));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER_FOLLOW_NEW, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.arg1 = Integer.parseInt(followedId);
                        msg.obj = str;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /* 取消关注刷新 */
    private void updateFollow(int uid) {
        // Keeps only type-1 entries whose poster differs from `uid`, so placeholders are dropped
        // too. For example, entries by users 7, 9 and 7 become one entry by 9 after unfollowing 7.
        // An empty result becomes the type-2 placeholder.
        List<DynamicEntity> newList = new ArrayList<>();
        for (int i = 0; i < list_dynamic.size(); i++) {
            if (list_dynamic.get(i).getItemType() == 1) {
                FocusDynamicBean bean = (FocusDynamicBean) list_dynamic.get(i).getData();
                if (uid != bean.getUid()) {
                    newList.add(new DynamicEntity(1, bean));
                }
            }
        }
        if (newList.size() <= 0) {
            newList.add(new DynamicEntity(2, null));
        }
        // The new contents are copied into the same list object, because the adapter holds that
        // reference.
        list_dynamic.clear();
        list_dynamic.addAll(newList);
        adapter.notifyDataSetChanged();
        /* 发出EventBus通知 */
        FocusChangedEvent event = new FocusChangedEvent(1);
        event.setPublicUid(uid);
        EventBus.getDefault().post(event);
    }

    /* 去到主页 */
    private void go2UserCenter(int uid, int current) {
        // Passes the poster's uid and the follow flag as the extras "uid" and "follow".
        Intent go2userCenter = new Intent(this, UserDetailActivity.class);
        go2userCenter.putExtra("uid", uid);
        go2userCenter.putExtra("follow", current);
        startActivity(go2userCenter);
    }
}
