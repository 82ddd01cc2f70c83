/*
 * A fragment that lists the user's tasks for one state at a time, with five tabs, paged
 * pull-to-refresh and load-more, and a reload whenever a RefreshTaskEvent arrives. getListData
 * tags each request with a fresh sequence number, and handler drops any result whose number is not
 * the latest, so a late response from an earlier tab or page is ignored. Results for page 1
 * replace list_data and later pages append to it. Placeholder entries stand in when a page-1 load
 * fails, comes back empty, or cannot be parsed. A failed later page steps currentPage back.
 * Tapping a task row opens its detail screen with the task's id.
 */
package com.ky.youke.fragment.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.task.MyTaskDetailActivity;
import com.ky.youke.adapter.task.MyTaskListAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.task.MyTaskListBean;
import com.ky.youke.bean.task.MyTaskListEntity;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.RefreshTaskEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_MyTask extends BaseFragment {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Context context;
    private MagicIndicator indicator;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;

    private MyTaskListAdapter adapter;
    /**
     * The adapter holds this list. Entities built with type 0 carry a task bean. Type 1 with null
     * is used for an empty result, a non-1 code or a parse error, and type 2 with null is used for
     * a failed page-1 request.
     */
    private List<MyTaskListEntity> list_data = new ArrayList<>();

    /**
     * The tab order here must match the index-to-state mapping in getTitleView.
     */
    private List<String> list_title = new ArrayList<>();

    /**
     * parseListData uses this value to choose between replacing and appending.
     */
    private int currentPage = 1;    // 当前页
    /**
     * This is set from "last_page" on every successful parse; load-more stops when currentPage
     * reaches it.
     */
    private int pageCount = 1;      // 总页数

    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;

    /**
     * The default 2 matches the first tab, so the first load and the selected tab agree.
     */
    private int state = 2;          // 要获取的列表类型  1 审核中  2 进行中  3 已完成 4 未通过 5 待结算

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_my_task, container, false);

        initView(view);

        return view;
    }

    private void initTitleData() {
        // The list is cleared first, so running initView again does not duplicate the tabs.
        list_title.clear();
        list_title.add("进行中");
        list_title.add("审核中");
        list_title.add("待结算");
        list_title.add("已完成");
        list_title.add("未通过");
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        indicator = (MagicIndicator)view.findViewById(R.id.indicator_myTaskList);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refresh_myTask);
        initRefresh(refreshLayout, context);

        recyclerView = (RecyclerView)view.findViewById(R.id.rv_myTask);

        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyTaskListAdapter(list_data);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(childClickListener);

        // The titles are filled before the navigator is built, so it sees all five tabs from the
        // start.
        initTitleData();
        initMagicIndicator();

        getListData(state, currentPage);
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.35f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return list_title == null ? 0 : list_title.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(list_title.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                simplePagerTitleView.setOnClickListener(view -> {
                    // The index+1 value is overwritten for each of the five tab indices. For
                    // example, tab index 2 (待结算) gives state 5 and tab index 1 gives state 1.
                    state = index + 1;
                    if (index == 0) {         // 进行中
                        state = 2;
                    } else if (index == 1) {  // 审核中
                        state = 1;
                    } else if (index == 2) {  // 待结算
                        state = 5;
                    } else if (index == 3) {  // 已完成
                        state = 3;
                    } else if (index == 4) {  // 未通过
                        state = 4;
                    }

                    // No pager drives this indicator, so the tap moves the highlight itself: it
                    // selects the tab and then scrolls to it with a zero offset.
                    indicator.onPageSelected(index);
                    indicator.onPageScrolled(index, 0f, 0);

                    // The list reloads from page 1 with the new state. The newer request number
                    // makes the handler drop any response still pending from the previous tab.
                    doRefresh();
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator wrapPagerIndicator = new WrapPagerIndicator(context);
                wrapPagerIndicator.setFillColor(Color.parseColor("#F5503E"));
                return wrapPagerIndicator;
            }
        });
        indicator.setNavigator(commonNavigator);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        refreshLayout.setOnRefreshListener(refreshlayout -> doRefresh());
        refreshLayout.setOnLoadMoreListener((refreshlayout) -> {
            // For example, with currentPage 2 and pageCount 3, page 3 is requested. At 3 of 3, the
            // gesture is closed and no-more-data is set.
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                refreshlayout.finishLoadMore();

                refreshlayout.setNoMoreData(true);
            }
        });
    }

    // 收到刷新事件时刷新列表
    @Subscribe
    public void focusChanged(RefreshTaskEvent event) {
        // The reload keeps the current tab's state and starts again from page 1.
        doRefresh();
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        // Resetting to page 1 makes parseListData replace the list instead of appending to it.
        currentPage = 1;

        getListData(state, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        // Advanced before the request. A failed request steps it back.
        currentPage++;

        getListData(state, currentPage);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            default:
                break;
        }
    }

    private void getListData(int taskState, int page) {
        // Each call gets a new number, and requestSeq always holds the newest one. The callbacks
        // carry their number in arg1, so handleMessage can tell whether they are current.
        final int seq = ++requestSeq;
        // The query is built by concatenation. The uid comes from the preference "id" (-1 when
        // absent), so uid 7, state 5 and page 2 give "uid=7&state=5&page=2".
        BjOkHttpClient.getInstance().get("https://api.example/api/Mission/user_mission?uid=" + (int)SpUtils.get(context, "id", -1) + "&state=" + taskState + "&page=" + page, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read on the callback's thread, and only the string crosses to the
                // handler.
                String data = response.body().string();
                Message message = handler.obtainMessage();
                message.what = MSG_GET_USER_MISSION_SUCCESS;
                message.obj = data;
                message.arg1 = seq;
                handler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                Message message = handler.obtainMessage(MSG_GET_USER_MISSION_FAIL);
                message.arg1 = seq;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * These values differ from the what codes 2 to 6, which handleMessage accepts and ignores.
     */
    private final int MSG_GET_USER_MISSION_SUCCESS = 100;
    private final int MSG_GET_USER_MISSION_FAIL = 101;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    break;

                case MSG_GET_USER_MISSION_SUCCESS:
                    // A result from any request older than the latest is dropped without ending
                    // the spinners; the newest request's own message ends them.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    // Both finishers are called because the message does not record whether a
                    // refresh or a load-more started the request.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);

                    String data = (String)msg.obj;
                    parseListData(data);
                    break;

                case MSG_GET_USER_MISSION_FAIL:
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // If page 1 fails, the list is replaced by a single failure placeholder. If a
                    // later page fails, the counter steps back so the next load-more asks for the
                    // same page again. For example, a failed page 3 sets currentPage back to 2.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new MyTaskListEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    private void parseListData(String data) {
        try {
            // Rows are cleared only when loading the first page; later pages add after the
            // existing rows.
            if (currentPage == 1) {
                list_data.clear();
            }
            JSONObject root = new JSONObject(data);
            int code = root.getInt("code");
            if (code == 1) {
                JSONObject obj_list = root.getJSONObject("list");
                // A missing "list" or "last_page" key throws and goes to the catch block below.
                pageCount = obj_list.getInt("last_page");
                JSONArray arr_data = obj_list.getJSONArray("data");
                if (arr_data != null && arr_data.length() > 0) {
                    for (int i = 0; i < arr_data.length(); i++) {
                        JSONObject item = (JSONObject)arr_data.get(i);
                        // Each element is converted by Gson from its own JSON text into a
                        // MyTaskListBean, and a new Gson is made for every item.
                        MyTaskListBean bean = new Gson().fromJson(item.toString(), MyTaskListBean.class);
                        list_data.add(new MyTaskListEntity(0, bean));
                    }
                } else {
                    // An empty later page adds nothing, so the rows already shown stay as they
                    // are.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new MyTaskListEntity(1, null));
                    }
                }
            } else {
                if (currentPage == 1) {
                    list_data.clear();
                    list_data.add(new MyTaskListEntity(1, null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            dateErr(e);
            // Unlike a network failure, a parse error on a later page does not step currentPage
            // back.
            if (currentPage == 1) {
                list_data.clear();
                list_data.add(new MyTaskListEntity(1, null));
            }
        }
        // This runs on every path, so placeholders and appended rows always reach the screen.
        adapter.notifyDataSetChanged();
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_myTask:
                // The position indexes list_data directly, so the bean comes from the entity at
                // that position.
                MyTaskListBean bean = list_data.get(position).getData();
                go2Detail(bean);
                break;

            default:
                break;
        }
    };

    private void go2Detail(MyTaskListBean bean) {
        Intent intent = new Intent(context, MyTaskDetailActivity.class);
        // Only the task id is passed, under the key "myTaskId".
        intent.putExtra("myTaskId", bean.getId());
        startActivity(intent);
    }
}
