/*
 * Shows the users who liked one video in a seven-column grid, loaded page by page. initView builds
 * the grid and requests page 1, and each pull-up asks for the next page. getZanList runs the HTTP
 * GET on a new thread, and the OkHttp callback posts the outcome to handler. The handler ends the
 * load-more animation and passes the body to parseZanList. currentPage and pageCount are shared by
 * the load-more listener, the handler and the parser.
 */
package com.ky.youke.fragment.home_page;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.adapter.homepage.VideoZanAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.home_page.VideoZanBean;
import com.ky.youke.custom.MyGridLayoutManager;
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
 * 视频点赞列表
 */

public class Fg_VideoZan extends BaseFragment {

    private Context context;
    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private MyGridLayoutManager layoutManager;
    private VideoZanAdapter adapter;

    /**
     * Backing list handed to the adapter; it is cleared and appended in place, so the adapter is
     * notified after every parse.
     */
    private List<VideoZanBean> list_zan = new ArrayList<>();

    private String uid = "";
    private String videoID = "";

    /**
     * Page last requested, starting at 1; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int currentPage = 1;
    /**
     * Total pages from the server's last_page; it stays 1 until the first response, so a pull-up
     * before then requests nothing.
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
        View view = inflater.inflate(R.layout.fg_video_zan, container, false);
        // The fragment must be created with arguments holding videoID, which is sent with every
        // page request.
        Bundle b = getArguments();
        uid = b.getString("uid");
        videoID = b.getString("videoID");

        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = view.findViewById(R.id.refresh_videoZan);
        initRefresh(refreshLayout,context);

        recyclerView = view.findViewById(R.id.rv_videoZan);
        layoutManager = new MyGridLayoutManager(context,7);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoZanAdapter(R.layout.video_item_zan,list_zan,context);
        recyclerView.setAdapter(adapter);

        getZanList(videoID,currentPage);
    }


    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Pull-down refresh is off, so only pull-up starts requests here. Example: with
        // currentPage 2 and pageCount 3, a pull-up requests page 3; once currentPage is 3, a
        // pull-up only ends the animation and marks no more data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            if (currentPage < pageCount){
                doLoadMore();
            }else {
                refreshLayout1.finishLoadMore();
                refreshLayout1.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        // Clears the no-more-data flag set by the load-more listener, so pull-up works again after
        // starting over at page 1.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getZanList(videoID,currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        currentPage++;
        getZanList(videoID,currentPage);
    }


    /**
     * The page is passed by value, so the request uses the number current at the call even if the
     * field changes before the thread runs.
     */
    private void getZanList(String videoID,int currentPage){
        new Thread(){
            @Override
            public void run() {
                super.run();
                OkHttpUtils.doGet(StringUtil.getVideoZanList + "?id=" + videoID + "&page=" + currentPage,new Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the OkHttp thread and posted as message 1, so list
                        // and view changes happen on the handler's thread.
                        String data = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private void parseZanList(String data){
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            if (code == 1){
                // Only page 1 replaces the list; later pages append. This reads the field, so it
                // relies on currentPage still matching this response's page.
                if (currentPage == 1){
                    list_zan.clear();
                }
                JSONObject jsonObject = object.getJSONObject("data");
                pageCount = jsonObject.getInt("last_page");
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray != null && jsonArray.length() > 0){
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                        VideoZanBean bean = new Gson().fromJson(jsonObject1.toString(),VideoZanBean.class);

                        list_zan.add(bean);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
        // Runs even when code is not 1 or parsing threw, so the grid shows list_zan as it stands.
        adapter.notifyDataSetChanged();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Undoes the increment from doLoadMore so the next pull-up asks for the same
                    // page again; page 1 is never lowered.
                    if (currentPage > 1){
                        currentPage--;
                    }
                    refreshLayout.finishLoadMore(false);
                    break;
                case 1:
                    refreshLayout.finishLoadMore(true);
                    String data = (String) msg.obj;
                    parseZanList(data);
                    break;
            }
        }
    };
}
