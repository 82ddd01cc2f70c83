/*
 * Shows video search results in a two-column grid and opens SearchPlayVidoActivity with the video
 * of a tapped item. reloadData posts the search from a new thread. The OkHttp callback hands the
 * body, or a failure, to mHandler with the search number. parseVideoData then refills mData,
 * records the page fields and notifies FollowAdapter. Clicks reach itemClick because this object
 * is passed to the adapter as its listener. initView must run before reloadData, because it sets
 * mContext and the adapter.
 */
package com.ky.youke.activity.homepage.SearchItem;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.homepage.SearchPlayVidoActivity;
import com.ky.youke.activity.userdetail.UserDetailVideoItemDecoration;
import com.ky.youke.adapter.follow.FollowAdapter;
import com.ky.youke.adapter.follow.FollowVideoBean;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoItem implements ISearchItemListener, FollowAdapter.OnRvItemClickListener {
    private Context mContext;
    private FollowAdapter mAdapter;
    /**
     * FollowAdapter holds this same list, so it is cleared and refilled in place.
     */
    private List<FollowVideoBean> mData = new ArrayList<>();

    private RecyclerView mVideoList;
    /**
     * Both start at 0 and are set from current_page and last_page whenever a response has code 1.
     */
    private int mCurrentPage = 0;
    private int mPageCount = 0;

    private static final int MSG_SEARCH_SUCCESS = 100;
    private static final int MSG_SEARCH_FAIL = 101;
    // Number of the latest search; answers tagged with an older number are dropped.
    private volatile int searchSeq = 0;

    public View initView (Context context) {
        this.mContext = context;
        View v = LayoutInflater.from(context).inflate(R.layout.fg_follow_video, null);
        mVideoList = (RecyclerView) v.findViewById(R.id.user_video);
        mAdapter = new FollowAdapter(mContext, mData, this);
        mVideoList.setAdapter(mAdapter);
        // Spacing comes from UserDetailVideoItemDecoration with 5 as its argument; the layout
        // manager gives two columns.
        mVideoList.addItemDecoration(new UserDetailVideoItemDecoration(5));
        mVideoList.setLayoutManager(new GridLayoutManager(context, 2));
        return v;
    }

    @Override
    public void itemClick(FollowVideoBean video) {
        // The clicked bean's video field goes to the player as the videoUrl extra.
        gotoPlay(video.getVideo());
    }

    private void gotoPlay (String videoUrl) {
        Intent intent = new Intent(mContext, SearchPlayVidoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        mContext.startActivity(intent);
    }

    @Override
    public void reloadData(String searchText) {
        // A new number per call. Example: after searches 1 and 2, a late answer tagged 1 is
        // ignored by handleMessage.
        final int seq = ++searchSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                int uid = (Integer) SpUtils.get(mContext, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid+""));
                // The type is 2 for this tab. The value stored under "id", with -1 as the default
                // argument, is sent as uid.
                list.add(new RequestParams("type", "2"));
                list.add(new RequestParams("key", searchText));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_SEARCH, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.obtainMessage(MSG_SEARCH_FAIL, seq, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SEARCH_SUCCESS;
                        msg.arg1 = seq;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });

            }
        }.start();

    }

    /**
     * Bound to the constructing thread's looper, so parseVideoData and the adapter refresh run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != searchSeq) {
                return;
            }
            if (msg.what == MSG_SEARCH_SUCCESS) {
                String result = (String)msg.obj;
                parseVideoData(result);
            } else if (msg.what == MSG_SEARCH_FAIL) {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void parseVideoData (String json) {
        // The list is cleared first, so any failure below leaves the grid empty instead of showing
        // old results.
        mData.clear();
        try {
            JSONObject jo_root = new JSONObject(json);
            int code = jo_root.optInt("code");
            if (code == 1) {
                JSONObject jo_data = jo_root.optJSONObject("data");
                mCurrentPage = jo_data.optInt("current_page");
                mPageCount = jo_data.optInt("last_page");
                // getJSONArray throws when "data" holds no array. A missing outer "data" throws
                // earlier, on the optInt call. Both are absorbed by the catch, leaving mData
                // empty.
                JSONArray jsonArray = jo_data.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        Object o = jsonArray.get(i);
                        FollowVideoBean entity = gson.fromJson(o.toString(), FollowVideoBean.class);
                        mData.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the grid redraws on success, on any other code and on
        // errors.
        mAdapter.notifyDataSetChanged();
    }
}
