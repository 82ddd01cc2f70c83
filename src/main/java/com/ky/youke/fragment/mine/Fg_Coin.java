/*
 * Shows the signed-in user's gold coin record as a paged list that grows by load-more only, since
 * pull-to-refresh is switched off. initView loads the first page, and each later page comes from
 * doLoadMore, which raises currentPage before getListData starts a background request. Replies
 * reach handler on the fragment's thread. Replies from older requests are dropped by checking
 * requestSeq, and the rest go to parseListData, which replaces or appends entries in list_data and
 * tells the adapter. pageCount is taken from each good reply and decides when load-more stops.
 */
package com.ky.youke.fragment.mine;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.CoinListAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.CoinListEntity;
import com.ky.youke.bean.mine.CoinListItemBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_Coin extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter uses this same list object, so every change here must be followed by
     * notifyDataSetChanged. Type-0 entries carry a parsed bean, and the other types carry null.
     */
    private List<CoinListEntity> list_data = new ArrayList<>();
    private CoinListAdapter adapter;
    private Context context;
    private MyLinearLayoutManager layoutManager;
    /**
     * 1-based page of the latest request. It is raised before a load-more request and lowered
     * again when that page fails, so the failed page is asked for again on the next load-more.
     */
    private int currentPage = 1;
    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;
    /**
     * Set from last_page in each good reply. It starts at 1, so a load-more before the first reply
     * only marks the list as having no more data.
     */
    private int pageCount = 1;


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_coin, container, false);
        getArguments();
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_coin);
        recyclerView = view.findViewById(R.id.rv_coin);
        initRefresh(refreshLayout, context);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoinListAdapter(list_data);
        recyclerView.setAdapter(adapter);
        getListData(currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Only load-more is wired here. doRefresh clears the no-more-data flag that the else
        // branch below sets.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: with last_page 3 and currentPage 3, every page is loaded, so the footer
                // is closed and marked as having no more data instead of asking for page 4.
                if (currentPage < pageCount) {
                    //加载下一页
                    doLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData(currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Raised before the request so that handler and parseListData see the page being loaded;
        // the error paths lower it again.
        currentPage++;
        getListData(currentPage);
    }

    private void getListData(int currentPage) {
        // Each call takes a new number, and the reply carries it back in arg1, so handler can
        // ignore replies to requests that a later call has replaced.
        final int seq = ++requestSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The user id is read from preferences with -1 as the default argument and is sent
                // as uid together with the page.
                int id = (int) SpUtils.get(context, "id", -1);
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", id + ""));
                // This currentPage is the method parameter, fixed when getListData was called, not
                // the field.
                params.add(new RequestParams("page", currentPage + ""));
                String url = "https://api.service.example/api/user/getgoldcoinrecord";
                OkHttpUtils.doGet(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // what 0 marks a failure, and arg1 carries seq for the staleness check.
                        handler.obtainMessage(0, seq, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string on the callback's thread and passed in obj
                        // with what 1; parsing happens later on the handler's thread.
                        String json = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = seq;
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
            if (msg.arg1 != requestSeq) {
                return;
            }
            switch (msg.what) {
                case 0://获取数据错误
                    refreshLayout.finishLoadMore(false);
                    // A failed first page replaces the list with one type-2 entry. A failed later
                    // page lowers currentPage, for example from 3 to 2, so the next load-more asks
                    // for page 3 again.
                    if (currentPage == 1) {
                        list_data.clear();
                        list_data.add(new CoinListEntity(2, null));
                        adapter.notifyDataSetChanged();
                    } else {
                        currentPage--;
                    }
                    break;
                case 1://数据返回
                    // The footer is closed as a success before parsing, even when the reply's code
                    // turns out not to be 1.
                    refreshLayout.finishLoadMore(true);
                    String obj = (String) msg.obj;
                    parseListData(obj);
                    break;
            }
        }
    };


    /**
     * Expects code 1 and a data object that holds last_page and a data array. getInt,
     * getJSONObject and getJSONArray throw JSONException when these are missing, which leads to
     * the catch block.
     */
    private void parseListData(String json) {
        try {
            JSONObject jsonOBJ = new JSONObject(json);
            int code = jsonOBJ.getInt("code");
            if (code == 1) {
                JSONObject object = jsonOBJ.getJSONObject("data");
                pageCount = object.getInt("last_page");
                JSONArray data = object.getJSONArray("data");
                // Page 1 replaces the old rows; other pages are appended after them.
                if (currentPage == 1) {
                    list_data.clear();
                }
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = (JSONObject) data.get(i);
                        CoinListItemBean data1 = new Gson().fromJson(o.toString(), CoinListItemBean.class);
                        CoinListEntity itemData = new CoinListEntity(0, data1);
                        list_data.add(itemData);
                    }
                } else {
                    // An empty first page shows one type-1 entry, and an empty later page leaves
                    // the list as it is.
                    if (currentPage == 1) {
                        list_data.clear();
                        CoinListEntity itemData = new CoinListEntity(1, null);
                        list_data.add(itemData);
                    }
                }
            } else {
                // For a code other than 1, page 1 shows one type-1 entry, and later pages lower
                // currentPage so the page is asked for again.
                if (currentPage == 1) {
                    list_data.clear();
                    CoinListEntity itemData = new CoinListEntity(1, null);
                    list_data.add(itemData);
                } else {
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
            // After dateErr, a first page is swapped for one type-1 entry, and later pages keep
            // their rows.
            if (currentPage == 1) {
                list_data.clear();
                CoinListEntity itemData = new CoinListEntity(1, null);
                list_data.add(itemData);
            }
        }
        // This runs on every path, including the catch, so the adapter is refreshed after each
        // handled reply.
        adapter.notifyDataSetChanged();
    }


    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        view.getId();
    };

}
