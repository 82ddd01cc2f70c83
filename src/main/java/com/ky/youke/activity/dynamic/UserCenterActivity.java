/*
 * Shows one user's profile page: a header with avatar, name, age and a follow button, above a
 * paged, pull-to-refresh list of that user's dynamics. Every network call (list page, like toggle,
 * follow toggle) runs on a new thread through OkHttpUtils.doPost and reports back by posting a
 * numbered message to the single handler, which updates list_data, the adapter and the header on
 * the main thread. currentPage and pageCount are shared between the refresh listeners, the handler
 * and parseListData. A page is advanced before its request and stepped back when that request
 * fails. Likes change the row before the request goes out and are rolled back on failure.
 */
package com.ky.youke.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.GsonBuilder;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.UserCenterAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.UserCenterDynamicBean;
import com.ky.youke.bean.dynamic.UserCenterEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class UserCenterActivity extends BaseActivity {

    /**
     * Held as a field so lambdas and anonymous classes below can pass the activity where a Context
     * is needed.
     */
    private Context context = this;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private TitleBar titleBar;
    private CircularImageView icon_userCenter;
    private TextView tv_userName_userCenter;
    private ImageView img_sex_userCenter;
    private TextView tv_age_userCenter;
    private TextView tv_follow_userCenter;
    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. Rows of type 0 carry a dynamic bean; types 1 and 2
     * carry null data and are added only as single rows after page 1 comes back empty or bad (1)
     * or fails to load (2).
     */
    private List<UserCenterEntity> list_data = new ArrayList<>();
    private MyLinearLayoutManager layoutManager;
    private UserCenterAdapter adapter;

    /**
     * Read from the launching intent; each stays -1 when its extra is absent. uid is the viewer
     * and personUid is the profile owner, and the follow button is hidden when they are equal.
     */
    private int uid = -1, personUid = -1, dynamicID = -1;
    /**
     * 1 means the viewer follows this profile, anything else means not; it starts from the intent
     * extra and is flipped only by updateFollow.
     */
    private int follow = 0;
    /**
     * 1-based page last requested; changed before each request and stepped back when a later page
     * fails.
     */
    private int currentPage = 1;
    /**
     * Last page number reported by the server ("last_page"), used to stop load-more.
     */
    private int pageCount = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_center);
        uid = getIntent().getIntExtra("uid", -1);
        personUid = getIntent().getIntExtra("publicUid", -1);
        dynamicID = getIntent().getIntExtra("dynamicID", -1);
        follow = getIntent().getIntExtra("follow", 0);

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = (TitleBar) findViewById(R.id.tb_userCentr);
        icon_userCenter = (CircularImageView) findViewById(R.id.icon_userCenter);
        tv_userName_userCenter = (TextView) findViewById(R.id.tv_userName_userCenter);
        img_sex_userCenter = (ImageView) findViewById(R.id.img_sex_userCenter);
        tv_age_userCenter = (TextView) findViewById(R.id.tv_age_userCenter);
        tv_follow_userCenter = (TextView) findViewById(R.id.tv_follow_userCenter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_userCenter);
        // Installs the refresh and load-more listeners on the layout before the first load is
        // started.
        initRefresh(refreshLayout, context);

        recyclerView = (RecyclerView) findViewById(R.id.rv_userCenter);
        layoutManager = new MyLinearLayoutManager(context, MyLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list instance, so every change to list_data must be followed
        // by a notify call on the main thread.
        adapter = new UserCenterAdapter(list_data, context);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider_10));
        recyclerView.addItemDecoration(dividerItemDecoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Like and comment taps inside rows are routed to childClickListener.
        adapter.setOnItemChildClickListener(childClickListener);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {

            }
        });
        tv_follow_userCenter.setOnClickListener(this);
        // The first page is requested once the views and adapter exist, because the response
        // handler writes into both.
        getListData(uid, personUid, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout smartRefreshLayout, Context context) {
        super.initRefresh(smartRefreshLayout, context);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> doRefresh());
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Example: with currentPage 3 and pageCount 3 no request is made and the footer is set
            // to no-more-data; with currentPage 2 and pageCount 3, doLoadMore asks for page 3.
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears a no-more-data state left by an earlier load-more so paging works again after a
        // refresh.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData(uid, personUid, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // The page is advanced before the request so the handler can tell a first-page result from
        // a later one; on failure it is stepped back so a retry asks for the same page.
        currentPage += 1;
        getListData(uid, personUid, currentPage);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // List request failed. On page 1 the list is replaced by one type-2 row; on a
                // later page the rows already shown stay.
                case 0:
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new UserCenterEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Undoes the increment from doLoadMore, e.g. a failed request for page 4
                        // leaves currentPage at 3.
                        currentPage -= 1;
                    }
                    break;

                case 1:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    // Raw response body from getListData, parsed here on the main thread.
                    String list = (String) msg.obj;
                    parseListData(list);
                    break;

                // Like request failed: prise[0] is the dynamic id and prise[1] the del flag that
                // was sent.
                case 2:
                    sLog("点赞失败");
                    String[] prise = (String[]) msg.obj;
                    // del "1" means the row was liked and the tap tried to cancel, so the row is
                    // restored to liked.
                    boolean wasLiked = "1".equals(prise[1]);
                    for (int i = 0; i < list_data.size(); i++) {
                        // Only type-0 rows carry a bean; the placeholder types have null data.
                        if (list_data.get(i).getItemType() != 0) continue;
                        UserCenterDynamicBean b = list_data.get(i).getData();
                        // A row is restored only if it still shows the state the failed tap set.
                        // Example: del "1" was sent, so the row should now show praise 0; it
                        // becomes praise 1 and praisenum goes up by 1. If another tap has already
                        // changed the row, it is left alone.
                        if ((b.getId() + "").equals(prise[0]) && b.getPraise() == (wasLiked ? 0 : 1)) {
                            b.setPraise(wasLiked ? 1 : 0);
                            b.setPraisenum(b.getPraisenum() + (wasLiked ? 1 : -1));
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                // A like response is only logged; the state already shown on the row is kept
                // whatever the body says.
                case 3:
                    String zanResult = (String) msg.obj;
                    sLog(zanResult);
                    break;

                // Follow request failed at the network level; the button and the follow flag stay
                // unchanged.
                case 4:
                    sLog("关注/取消关注失败");
                    break;

                // The local follow state flips only when the response code is 1.
                case 5:
                    String focusResult = (String) msg.obj;
                    try {
                        if (new JSONObject(focusResult).getInt("code") == 1) {
                            updateFollow();
                        } else {
                            sLog("关注/取消关注失败");
                        }
                    } catch (JSONException e) {
                        sLog("关注/取消关注失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The follow button sends a toggle request; the button only changes once case 5 sees
            // code 1.
            case R.id.tv_follow_userCenter:
                //关注/取消关注
                doFollow(uid + "", personUid + "");
                break;
        }
    }

    //列表的点赞，评论点击事件
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        // position comes from the adapter and indexes list_data directly, since the adapter shows
        // that same list.
        switch (view.getId()) {
            case R.id.ll_item_dynamic_like:
                //点赞/取消点赞
                UserCenterDynamicBean likeData = list_data.get(position).getData();
                String dynamicId = likeData.getId() + "";
                int zanNum = likeData.getPraisenum();
                // The row is updated before the request is sent and is rolled back if it fails
                // (message 2). Example: praise 1 and praisenum 5 become praise 0 and 4, and the request
                // goes out with del "1" to cancel the like.
                if (likeData.getPraise() == 1) {
                    likeData.setPraise(0);
                    likeData.setPraisenum(zanNum - 1);
                    //0 点赞；1 取消点赞
                    doPrise(uid + "", dynamicId, "1");
                } else {
                    likeData.setPraise(1);
                    likeData.setPraisenum(zanNum + 1);
                    //0 点赞；1 取消点赞
                    doPrise(uid + "", dynamicId, "0");
                }
                // Redraws the one row only; change animations were turned off in initView, so it
                // does not flash.
                adapter.notifyItemChanged(position);
                break;

            case R.id.ll_item_dynamic_discuss:
                //跳转到动态详情
                UserCenterDynamicBean bean = list_data.get(position).getData();
                go2Detail(uid, bean);
                break;
        }
    };

    /**
     * The parameters shadow the fields of the same names, so the thread uses the values passed at
     * call time. The result reaches the handler as message 0 (failure) or 1 (body).
     */
    private void getListData(int uid, int publicUid, int page) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                // The profile owner's id, personUid, is sent as "uids", the viewer's as "uid".
                params.add(new RequestParams("uids", publicUid + ""));
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("page", page + ""));
                // The callbacks run on OkHttp's thread, which is why they only build messages for
                // the handler.
                OkHttpUtils.doPost(StringUtil.getUserCenterDynamic, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a String here because it can be read only once and
                        // must not be read on the main thread.
                        String listResult = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = listResult;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the main thread from message 1. A response code of 1 replaces the list (page 1) or
     * appends to it (later pages). Any other code, or a JSON error, puts a single type-1 row on
     * page 1 and otherwise leaves the list as it is.
     */
    private void parseListData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code == 1) {
                // Clearing only for page 1 keeps the earlier pages when a later page is appended.
                if (currentPage == 1) {
                    list_data.clear();
                }
                JSONObject dataObject = object.getJSONObject("list");
                // Updated on every successful response, so load-more follows the latest page
                // total.
                pageCount = dataObject.getInt("last_page");
                JSONArray dataArray = dataObject.getJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object1 = (JSONObject) dataArray.get(i);
                        // Each element is turned back into a JSON string and bound by Gson, with
                        // ArraySecurityAdapter registered for all List-typed fields.
                        UserCenterDynamicBean bean = new GsonBuilder()
                                .registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter())
                                .create().fromJson(object1.toString(), UserCenterDynamicBean.class);
                        list_data.add(new UserCenterEntity(0, bean));
                    }
                } else {
                    // An empty first page shows the type-1 row; an empty later page adds nothing.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new UserCenterEntity(1, null));
                    }
                }
            } else {
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new UserCenterEntity(1, null));
                } else {
                    // Steps back the page that load-more advanced, as in message 0.
                    currentPage -= 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // A JSON error does not step back the page, so only page 1 is reset here.
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new UserCenterEntity(1, null));
            }
        }
        // The header is refreshed only with page 1, since it is read from the first row of the
        // list.
        if (currentPage == 1) {
            //第一页加载头部信息
            updateUserMsg();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateUserMsg() {
        // The profile data comes from the first dynamic row. When page 1 ends with a placeholder
        // row (null data) the header keeps its previous contents.
        if (list_data.size() > 0 && list_data.get(0).getData() != null) {
            UserCenterDynamicBean msg = list_data.get(0).getData();
            String userIcon = msg.getAvatar();
            String userName = msg.getUsername();
            int sex = msg.getSex();
            int age = msg.getAge();

            imageLoader.displayImage(context, userIcon, icon_userCenter);
            tv_userName_userCenter.setText(userName + "");
            // An age of 0 hides the age label instead of showing "0".
            if (age == 0) {
                tv_age_userCenter.setVisibility(View.GONE);
            } else {
                tv_age_userCenter.setVisibility(View.VISIBLE);
                tv_age_userCenter.setText(age + "");
            }
            // When viewer and owner are the same id, including both being -1, the follow button is
            // hidden.
            if (uid == personUid) {
                //自己的个人中心不显示关注按钮
                tv_follow_userCenter.setVisibility(View.GONE);
            } else {
                tv_follow_userCenter.setVisibility(View.VISIBLE);
                // Same two looks as in updateFollow; this branch sets the look from the follow
                // value without changing it.
                if (follow == 1) {
                    //已关注
                    tv_follow_userCenter.setText("已关注");
                    tv_follow_userCenter.setBackgroundResource(R.drawable.bg_flowed);
                    tv_follow_userCenter.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    //未关注
                    tv_follow_userCenter.setText("关注");
                    tv_follow_userCenter.setBackgroundResource(R.drawable.bg_unflow);
                    tv_follow_userCenter.setTextColor(Color.parseColor("#F5503E"));
                }
            }
        }
    }

    /**
     * Sends the viewer's uid, and the profile owner's as "id".
     */
    private void doFollow(String uid, String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                // Called with the viewer's uid and the profile owner's personUid, both turned into
                // strings by the click handler.
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("id", id));
                OkHttpUtils.doPost(StringUtil.doFollow, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 4 only logs; message 5 decides from the response code whether to
                        // flip.
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    /**
     * Flips the follow flag and button look, then posts two FocusChangedEvents carrying
     * personUid: type 0 and type 1.
     */
    private void updateFollow() {
        // Runs only after a response with code 1, so the flag and the button flip together and
        // match what the server accepted.
        if (follow == 1) {
            follow = 0;
            //未关注
            tv_follow_userCenter.setText("关注");
            tv_follow_userCenter.setBackgroundResource(R.drawable.bg_unflow);
            tv_follow_userCenter.setTextColor(Color.parseColor("#F5503E"));
        } else {
            follow = 1;
            //已关注
            tv_follow_userCenter.setText("已关注");
            tv_follow_userCenter.setBackgroundResource(R.drawable.bg_flowed);
            tv_follow_userCenter.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Both events carry the profile owner's id so other screens can update that user's follow
        // state; type 0 and type 1 are posted one after the other.
        FocusChangedEvent event = new FocusChangedEvent(0);
        event.setPublicUid(personUid);
        EventBus.getDefault().post(event);
        FocusChangedEvent listEvent = new FocusChangedEvent(1);
        listEvent.setPublicUid(personUid);
        EventBus.getDefault().post(listEvent);
    }

    /**
     * zan_cancleZan is "0" to like and "1" to cancel. The failure callback sends it back in
     * message 2 so the handler knows which way to undo the row.
     */
    private void doPrise(String uid, String workId, String zan_cancleZan) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                // id "0" and is_works "1" are sent as fixed values on every call; works_id carries
                // the dynamic id.
                params.add(new RequestParams("id", "0"));
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("is_works", "1"));
                params.add(new RequestParams("works_id", workId));
                //0 点赞；1 取消点赞
                params.add(new RequestParams("del", zan_cancleZan));
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both strings are passed so message 2 can find the row by id and restore
                        // the state from before the tap.
                        handler.obtainMessage(2, new String[]{workId, zan_cancleZan}).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A successful call only hands the body to message 3, which logs it; the
                        // row keeps the state set before the request.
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
     * Opens the detail screen with the viewer's id, the dynamic author's uid and id, and the whole
     * bean, so that screen gets the row's data directly.
     */
    private void go2Detail(int uid, UserCenterDynamicBean bean) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("dynamicUid", bean.getUid());
        intent.putExtra("dynamicId", bean.getId());
        intent.putExtra("dynamicDetailData", bean);
        startActivity(intent);
    }
}
