/*
 * Lists the members of one commission level for the signed-in user, with a header that shows the
 * level's member count and commission total. level comes from the fragment arguments and is sent
 * with every request, together with a fixed page size of 20. initView loads the first page,
 * pull-to-refresh restarts at page 1, and load-more moves to the next page, each through
 * getListData on a background thread. Replies reach handler on the fragment's thread, and
 * parseListData takes current_page and last_page from the server, fills list_data and updates the
 * header. Tapping an item's commission view opens that member's detail screen.
 */
package com.ky.youke.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.adapter.mine.CommissionAdapter;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.CommissionBean;
import com.ky.youke.bean.mine.CommissionEntity;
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

public class Fg_Commission extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Header labels that updataHeaderData fills from each good reply.
     */
    private TextView tv_commission_memberCount, tv_commission_moneyCount;
    /**
     * The adapter uses this same list object. Type-0 entries hold a CommissionBean, and the other
     * types hold null.
     */
    private List<CommissionEntity> list_data = new ArrayList<>();
    private CommissionAdapter adapter;
    private Context context;
    private MyLinearLayoutManager layoutManager;
    /**
     * Default used when the arguments carry no level.
     */
    private int level = 1;
    /**
     * Starts at 0, so the first request sends page 0. parseListData then replaces it with the
     * server's current_page.
     */
    private int currentPage = 0;
    /**
     * The server's last_page. Load-more stops once currentPage reaches it.
     */
    private int pageCount = 1;


    /**
     * Used when the system re-creates the fragment; level comes back from the arguments.
     */
    public Fg_Commission() {
    }

    /**
     * Only level is kept, in the arguments, and it is sent with every request.
     */
    public Fg_Commission(int pos, int level) {
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        setArguments(bundle);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read here, before initView sends the first request, so that request uses the level
        // stored in the arguments.
        level = getArguments().getInt("level", level);
        View view = inflater.inflate(R.layout.fg_commission, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_commission);
        initRefresh(refreshLayout, context);
        recyclerView = view.findViewById(R.id.rv_Commission);
        tv_commission_memberCount = view.findViewById(R.id.tv_commission_memberCount);
        tv_commission_moneyCount = view.findViewById(R.id.tv_commission_moneyCount);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommissionAdapter(list_data, context);
        adapter.setOnItemChildClickListener(childClickListener);
        recyclerView.setAdapter(adapter);
        getListData(level, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Pull-to-refresh goes to doRefresh, which restarts at page 1.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            doRefresh();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout12 -> {
            // Example: with last_page 2 and currentPage 2, the footer is closed and marked as
            // having no more data; with currentPage 1, the next page is requested.
            if (currentPage < pageCount) {
                //加载下一页
                doLoadMore();
            } else {
                refreshLayout12.finishLoadMore();
                refreshLayout12.setNoMoreData(true);
            }
        });
    }


    @Override
    public void doRefresh() {
        super.doRefresh();
        currentPage = 1;
        getListData(level, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        // A second guard after the increment: if the page would pass last_page, the footer is
        // closed and no request is sent.
        if (currentPage > pageCount) {
            refreshLayout.finishLoadMore();
            return;
        }
        getListData(level, currentPage);
    }

    /**
     * moneyCount comes from optInt, so a missing listMoney is shown as 0.
     */
    private void updataHeaderData(int memberCount, int moneyCount) {
        tv_commission_memberCount.setText("本级会员总数：" + memberCount + "人");
        tv_commission_moneyCount.setText("本级会员贡献佣金总数：" + moneyCount);
    }

    /**
     * level and currentPage are parameters here, so the request uses the values given at call time
     * even if the fields change before the thread runs.
     */
    private void getListData(int level, int currentPage) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int id = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", id + ""));
                params.add(new RequestParams("level", level + ""));
                params.add(new RequestParams("sizePage", "20"));
                params.add(new RequestParams("page", currentPage + ""));
                String url = "https://api.service.example" + Constant.GET_LEVEL_LIST;
                OkHttpUtils.doGet(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure posts only what 0, with no payload.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string on the callback's thread and handed over in
                        // obj with what 1.
                        String json = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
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
                case 0://获取数据错误
                    // Both indicators are closed because the request may have come from either a
                    // refresh or a load-more.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // A failed first page becomes one type-2 entry. A failed later page lowers
                    // currentPage so the next load-more asks for that page again.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new CommissionEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 1://数据返回
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    String obj = (String) msg.obj;
                    parseListData(obj);
                    break;
            }
        }
    };

    private void parseListData(String json) {
        Log.i("testtest", "parseListData:" + json);
        try {
            // Page 1 is cleared before parsing, so even a bad reply for page 1 leaves no old rows
            // behind. The check uses the page that was requested, before the server's current_page
            // replaces it.
            if (currentPage == 1) {
                list_data.clear();
            }
            JSONObject jsonOBJ = new JSONObject(json);
            int code = jsonOBJ.getInt("code");
            if (code == 1) {
                JSONObject object = jsonOBJ.getJSONObject("data");
                JSONObject ll = object.getJSONObject("list");

                // total uses getInt and throws if it is missing, so such a reply goes to the catch
                // block. listMoney, current_page and last_page use optInt and fall back to 0.
                int total = ll.getInt("total");
                int moneys = object.optInt("listMoney");
                // Paging follows the server. For example, a request for page 0 that comes back
                // with current_page 1 and last_page 4 leaves currentPage at 1 and pageCount at 4.
                currentPage = ll.optInt("current_page");
                pageCount = ll.optInt("last_page");
                // 更新头部数据
                updataHeaderData(total, moneys);
                JSONArray data = ll.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = (JSONObject) data.get(i);
                        CommissionBean data1 = new Gson().fromJson(o.toString(), CommissionBean.class);
                        CommissionEntity itemData = new CommissionEntity(0, data1);
                        list_data.add(itemData);
                    }
                } else {
                    // Only an empty first page shows the single type-1 entry; empty later pages
                    // add nothing.
                    if (currentPage == 1) {
                        list_data.clear();
                        CommissionEntity itemData = new CommissionEntity(1, null);
                        list_data.add(itemData);
                    }
                }
            } else {
                // A code other than 1 changes the list only for page 1, and currentPage is not
                // lowered here.
                if (currentPage == 1) {
                    list_data.clear();
                    CommissionEntity itemData = new CommissionEntity(1, null);
                    list_data.add(itemData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // On a parse error, page 1 shows one type-1 entry, and later pages keep the rows they
            // already have.
            if (currentPage == 1) {
                list_data.clear();
                CommissionEntity itemData = new CommissionEntity(1, null);
                list_data.add(itemData);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * position indexes list_data directly, so it must point to a row that holds a CommissionBean.
     * The member's tuid is sent as uid, and follow is sent as -1.
     */
    private void go2UserDetail(int position) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("uid", list_data.get(position).getData().getTuid());
        intent.putExtra("follow", -1);
        startActivity(intent);
    }

    /**
     * Set on the adapter in initView. Only clicks on the item_commission child open the detail
     * screen.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        int id = view.getId();
        if (id == R.id.item_commission) {
            go2UserDetail(position);
        }
    };
}
