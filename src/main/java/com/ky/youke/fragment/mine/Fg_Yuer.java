/*
 * Loads the balance records of one uid page by page into a list that has load-more only. Each
 * request carries a sequence number in the message's arg1. The handler drops answers that are out
 * of date, ends the load-more animation, and then either parses the page or steps it back.
 * currentPage is advanced before a request and stepped back when that page fails. pageCount, taken
 * from the answer's last_page, decides whether more loading is allowed.
 */
package com.ky.youke.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.adapter.mine.YuerListAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.mine.YuerListEntity;
import com.ky.youke.bean.mine.YuerListItemBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.StringUtil;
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

/**
 * 余额明细: the balance records of the user given in the argument uid, page by page, as Fg_Coin
 * lists the coin records.
 */
public class Fg_Yuer extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private List<YuerListEntity> list_data = new ArrayList<>();
    private YuerListAdapter adapter;
    private Context context;
    /**
     * Stays -1 when no argument gives a uid, and is then sent as "-1".
     */
    private int uid = -1;
    private int currentPage = 1;
    /**
     * Number of the latest list request. Responses to older requests are dropped.
     */
    private int requestSeq = 0;
    /**
     * Stays 1 until the first answer sets it, so load-more marks no more data until page 1 has
     * arrived.
     */
    private int pageCount = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_yuer, container, false);
        if (getArguments() != null) {
            // Read before initView, because initView requests page 1 at once and sends uid.
            uid = getArguments().getInt("uid", -1);
        }
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_yuer);
        RecyclerView recyclerView = view.findViewById(R.id.rv_yuer);
        initRefresh(refreshLayout, context);
        // Pull-down refresh is off, so the user can only load more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Example: with pageCount 3 and currentPage 3, the test 3 < 3 fails, so the list stops
            // loading and is marked as having no more data.
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
            }
        });
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new YuerListAdapter(list_data);
        recyclerView.setAdapter(adapter);
        getListData();
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data mark so load-more works again once page 1 is reloaded.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getListData();
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // Advanced before the request; on failure, the handler or parseListData steps it back.
        currentPage++;
        getListData();
    }

    private void getListData() {
        // Each request gets a new number, and the handler accepts only the newest. Example:
        // load-more sends page 2 as seq 3, then doRefresh sends seq 4. The page 2 answer arrives
        // with arg1 3 and is dropped, so nothing is appended to the fresh page 1.
        final int seq = ++requestSeq;
        List<RequestParams> params = new ArrayList<>();
        params.add(new RequestParams("uid", uid + ""));
        params.add(new RequestParams("page", currentPage + ""));
        OkHttpUtils.doGet(StringUtil.getYuerDetail, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(0, seq, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = handler.obtainMessage(1, seq, 0);
                // The body is read on OkHttp's thread whatever the HTTP status; only its string
                // goes to the handler.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != requestSeq) {
                return;
            }
            // Ends the load-more animation, marked as failed when what is 0.
            refreshLayout.finishLoadMore(msg.what == 1);
            if (msg.what == 1) {
                parseListData((String) msg.obj);
            } else if (currentPage == 1) {
                showPlaceholder(YuerListEntity.type_network);
            } else {
                currentPage--;
            }
        }
    };

    /**
     * Expects {code, data:{last_page, data:[...]}}; page 1 replaces the rows, later pages append.
     */
    private void parseListData(String json) {
        try {
            JSONObject jsonOBJ = new JSONObject(json);
            // A code other than 1 shows the empty placeholder on page 1; on later pages it only
            // steps the page back.
            if (jsonOBJ.getInt("code") != 1) {
                showPlaceholder(YuerListEntity.type_empty);
                if (currentPage > 1) {
                    currentPage--;
                }
                return;
            }
            JSONObject object = jsonOBJ.getJSONObject("data");
            pageCount = object.getInt("last_page");
            JSONArray data = object.getJSONArray("data");
            if (currentPage == 1) {
                list_data.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                // Each item is turned back into a string and parsed on its own into a
                // YuerListItemBean.
                YuerListItemBean bean = new Gson().fromJson(data.get(i).toString(), YuerListItemBean.class);
                list_data.add(new YuerListEntity(YuerListEntity.type_item, bean));
            }
            // On page 1 an empty result becomes the empty placeholder. On later pages
            // showPlaceholder does nothing, and the method returns before notifying.
            if (list_data.isEmpty()) {
                showPlaceholder(YuerListEntity.type_empty);
                return;
            }
        } catch (JSONException e) {
            dateErr(e);
        }
        // Also reached after a JSONException, so rows added before the error are still shown.
        adapter.notifyDataSetChanged();
    }

    private void showPlaceholder(int type) {
        // Placeholders only replace the list on page 1; on later pages the rows already loaded
        // stay.
        if (currentPage == 1) {
            list_data.clear();
            list_data.add(new YuerListEntity(type, null));
            adapter.notifyDataSetChanged();
        }
    }
}
