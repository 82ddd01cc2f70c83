/*
 * A fragment that shows the current user's invitation tree as a three-level expandable list.
 * getInviteList fetches the whole tree in one request on a background thread, and the network
 * callback posts the raw body or a failure code to handler. On the main thread, handler ends the
 * pull-to-refresh spinner and passes the body to parseListData. parseListData rebuilds list_data
 * in place from nested JSON arrays, nesting level-3 beans under level-2 beans under level-1 beans,
 * then notifies the adapter. context is captured in onAttach and must be set before initView runs,
 * because the first fetch starts there.
 */
package com.ky.youke.fragment.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ky.youke.R;
import com.ky.youke.activity.mine.BecomeMemberActivity;
import com.ky.youke.activity.mine.UserNoticeActivity;
import com.ky.youke.adapter.task.InviteListAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.task.InviteLv1Bean;
import com.ky.youke.bean.task.InviteLv2Bean;
import com.ky.youke.bean.task.InviteLv3Bean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_InviteList extends BaseFragment {

    /**
     * The adapter holds this same list instance, so parseListData clears and refills it in place
     * rather than replacing it; a new list object would no longer be seen by the adapter.
     */
    private List<MultiItemEntity> list_data = new ArrayList<>();
    /**
     * Taken from the host activity in onAttach and used for preferences, the layout manager and
     * the intents below.
     */
    private Context context;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private InviteListAdapter adapter;

    private TextView tv_inviteCount;

    private LinearLayout ll_invite_rule;
    private TextView tv_invite_invite;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This runs before onCreateView, so initView and the first fetch it starts always have a
        // context.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_invite_list, container, false);

        initView(view);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refresh_inviteList);
        // The refresh view is set up before the list, because the fetch started at the end of
        // initView ends this view's spinner.
        initRefresh(refreshLayout, context);

        recyclerView = (RecyclerView)view.findViewById(R.id.rv_inviteList);
        tv_inviteCount = (TextView)view.findViewById(R.id.tv_inviteCount);

        ll_invite_rule = (LinearLayout)view.findViewById(R.id.ll_invite_rule);
        tv_invite_invite = (TextView)view.findViewById(R.id.tv_invite_invite);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InviteListAdapter(list_data, context);
        recyclerView.setAdapter(adapter);

        ll_invite_rule.setOnClickListener(this);
        tv_invite_invite.setOnClickListener(this);

        // The first load happens as soon as the view is built; later loads come only from
        // pull-to-refresh.
        getInviteList();
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        // A pull gesture goes through doRefresh and re-runs the same full fetch.
        refreshLayout.setOnRefreshListener(refreshlayout -> doRefresh());

        // Load-more is turned off because the server returns the whole tree in one response, with
        // no paging.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        getInviteList();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_invite_rule:
                go2Rule();
                break;

            case R.id.tv_invite_invite:
                inviteFriend();
                break;

            default:
                break;
        }
    }

    // 获取邀请列表
    private void getInviteList() {
        // The thread only builds the parameters and starts the request. Both callbacks post to
        // handler instead of touching views, so all UI work happens on the thread that owns
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                // The user id comes from the preference key "id" and falls back to -1 when it is
                // absent; it is sent as text, so 42 becomes "42".
                int uid = (int)SpUtils.get(context, "id", -1);
                params.add(new RequestParams("uid", uid + ""));
                OkHttpUtils.doGet("https://api.example/api/user/invitation", params, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // what 0 means the request failed. The spinner stops in its failed state
                        // and the list keeps whatever it showed before.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The whole body is read into a string here, off the main thread, and
                        // handed over in message.obj.
                        String data = response.body().string();
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = data;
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
                case 0:
                    refreshLayout.finishRefresh(false);
                    break;

                case 1:
                    // The spinner is ended before parsing, so a malformed body still stops it.
                    refreshLayout.finishRefresh(true);

                    String data = (String)msg.obj;
                    parseListData(data);
                    break;
            }
        }
    };

    private void parseListData(String data) {
        // Each parse starts from an empty list. If the code is not 1, the list stays empty and the
        // count text keeps its old value.
        list_data.clear();
        try {
            JSONObject root = new JSONObject(data);
            int code = root.getInt("code");
            if (code == 1) {
                JSONObject obj_list = root.getJSONObject("data");
                int count = obj_list.getInt("counts");
                // For example, counts 12 is shown as "12人".
                tv_inviteCount.setText(count + "人");

                // getJSONArray throws when a key is missing or is not an array. Parsing then jumps
                // to the catch block, and any level-1 beans already added stay in the list and are
                // shown.
                JSONArray array1 = obj_list.getJSONArray("onelevel");
                if (array1 != null && array1.length() > 0) {
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject item1 = (JSONObject)array1.get(i);
                        String nickname1 = item1.getString("nickname");
                        String avatar1 = item1.getString("avatar");
                        int uid1 = item1.getInt("uid");
                        int parentId1 = item1.getInt("parent_id");
                        int levelId1 = item1.getInt("level_id");
                        int onenum = item1.getInt("onenum");

                        // Only level-1 beans go directly into list_data. Each one collects its
                        // level-2 children through addSubItem before it is added, so a row always
                        // carries its full subtree when the adapter is notified.
                        InviteLv1Bean lv1Bean = new InviteLv1Bean(nickname1, avatar1, uid1, parentId1, levelId1, onenum);

                        // The nested keys "twoleve" and "thrleve" are read exactly as the server
                        // spells them.
                        JSONArray array2 = item1.getJSONArray("twoleve");
                        if (array2 != null && array2.length() > 0) {
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject item2 = (JSONObject)array2.get(j);
                                String nickname2 = item2.getString("nickname");
                                String avatar2 = item2.getString("avatar");
                                int uid2 = item2.getInt("uid");
                                int parentId2 = item2.getInt("parent_id");
                                int levelId2 = item2.getInt("level_id");
                                int twonum = item2.getInt("twonum");

                                InviteLv2Bean lv2Bean = new InviteLv2Bean(nickname2, avatar2, uid2, parentId2, levelId2, twonum);

                                JSONArray array3 = item2.getJSONArray("thrleve");
                                if (array3 != null && array3.length() > 0) {
                                    for (int k = 0; k < array3.length(); k++) {
                                        JSONObject item3 = (JSONObject)array3.get(k);
                                        String nickname3 = item3.getString("nickname");
                                        String avatar3 = item3.getString("avatar");
                                        int uid3 = item3.getInt("uid");
                                        int parentId3 = item3.getInt("parent_id");
                                        int levelId3 = item3.getInt("level_id");
                                        int thrnum = item3.getInt("thrnum");

                                        InviteLv3Bean lv3Bean = new InviteLv3Bean(nickname3, avatar3, uid3, parentId3, levelId3, thrnum);

                                        // Level-3 entries hang only under their level-2 parent and
                                        // are never added to list_data themselves.
                                        lv2Bean.addSubItem(lv3Bean);
                                    }
                                }

                                lv1Bean.addSubItem(lv2Bean);
                            }
                        }

                        list_data.add(lv1Bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // After logging, the error goes to the base-class handler, and the code falls through
            // to notify with whatever was parsed.
            dateErr(e);
        }
        // This runs on every path, including errors, so the adapter always reflects the cleared or
        // rebuilt list.
        adapter.notifyDataSetChanged();
    }

    // 进入规则页面
    private void go2Rule() {
        Intent intent = new Intent(context, UserNoticeActivity.class);
        // The intent carries "type" = 2 to the rules screen.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    // 邀请好友跳转到成为会员页面
    private void inviteFriend() {
        Intent intent = new Intent(context, BecomeMemberActivity.class);
        // The intent carries "position" = 1 to the member screen.
        intent.putExtra("position", 1);
        startActivity(intent);
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            default:
                break;
        }
    };
}
