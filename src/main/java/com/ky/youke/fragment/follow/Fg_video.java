/*
 * Shows a paged two-column grid of videos from followed users, fetched over HTTP for the stored
 * user id. getData sends the request and hands the body or a failure to mHandler, whose
 * handleMessage ends the refresh/load-more animation and calls parseVideoListData to fill mData
 * for FollowAdapter. Pull-to-refresh and FocusChangedEvent type 1 reload page 1, while load-more
 * asks for mCurrentPage + 1 until it reaches the server's last page. Tapping a video opens that
 * uploader's detail screen.
 */
package com.ky.youke.fragment.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.activity.userdetail.UserDetailVideoItemDecoration;
import com.ky.youke.adapter.follow.FollowAdapter;
import com.ky.youke.adapter.follow.FollowVideoBean;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fg_video extends BaseFragment implements FollowAdapter.OnRvItemClickListener {

    private Activity mActivity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mVideoList;

    private FollowAdapter mAdapter;

    private List<FollowVideoBean> mData = new ArrayList<>();

    /**
     * Both are overwritten from each successful response; before the first one 0 < 1 allows a
     * load-more.
     */
    private int mPageCount = 1;
    private int mCurrentPage = 0;

    private final int MSG_FOLLOW_VIDEO_SUCCESS = 100;
    private final int MSG_FOLLOW_VIDEO_FAIL = 101;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_follow_video, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        initRefresh(refreshLayout, mActivity);

        mVideoList = view.findViewById(R.id.user_video);
        // The adapter shares mData, so parsing changes the list in place and only needs a notify.
        mAdapter = new FollowAdapter(mActivity, mData, this);
        mVideoList.setAdapter(mAdapter);
        mVideoList.addItemDecoration(new UserDetailVideoItemDecoration(5));
        // Two columns, with the item decoration given 5 as its spacing argument.
        mVideoList.setLayoutManager(new GridLayoutManager(mActivity, 2));

        getData(1);
    }

    private void getData(int page) {
        // The user id comes from SpUtils with -1 as the default, cast to int.
        String url = "https://api.server.example/api/video/videoList?uid=" + (int) SpUtils.get(mActivity, "id", -1) + "&page=" + page;
        BjOkHttpClient.getInstance().get(url, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read in the callback and only the string is passed on, so parsing
                // and view updates happen in the Handler.
                String dataString = response.body().string();
                Message message = mHandler.obtainMessage();
                message.what = MSG_FOLLOW_VIDEO_SUCCESS;
                message.obj = dataString;
                mHandler.sendMessage(message);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(MSG_FOLLOW_VIDEO_FAIL);
            }
        });
    }

    private void parseVideoListData(String data) {
        //去掉加在http地址前的cdn前缀
        if (data.contains("https:\\/\\/cdn.server.example\\/http")) {
            data = data.replace("https:\\/\\/cdn.server.example\\/http", "http");
        }

        int mUid = (int) SpUtils.get(mActivity, "id", -1);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Any other code leaves mData untouched, but the finally block still notifies the
            // adapter.
            if (jsonObject.optInt("code") == 1) {
                JSONObject object = jsonObject.optJSONObject("data");
                JSONObject mList = object.optJSONObject("list");

                // optInt gives 0 for a missing field, which would leave load-more with nothing to
                // request.
                mCurrentPage = mList.optInt("current_page");
                mPageCount = mList.optInt("last_page");
                // Page 1 replaces the shown list, later pages add to it.
                if (mCurrentPage == 1) {
                    mData.clear();
                }
                // getJSONArray throws if "data" is missing; the catch below absorbs it.
                JSONArray array = mList.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        FollowVideoBean followVideoBean = gson.fromJson(array.get(i).toString(), FollowVideoBean.class);
                        //不显示自己的视频
                        if (followVideoBean.getUid() != mUid) {
                            mData.add(followVideoBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse failure.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the uploader's uid and a follow flag to the detail screen.
     */
    private void go2UserCenter(int uid, int isFollow) {
        Intent intent = new Intent(mActivity, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("follow", isFollow);
        startActivity(intent);
    }

    //关注发生变化
    @Subscribe
    public void focusChanged(FocusChangedEvent event) {
        // Only type 1 events trigger a reload of page 1.
        if (event.getType() == 1) {
            doRefresh();
        }
    }

    private void gotoPlay(String url) {
        Intent intent1 = new Intent(getActivity(), PlayVideoActivity.class);
        intent1.putExtra("videoUrl", url);
        startActivity(intent1);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            doRefresh();
        });

        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // Example: current 2 of last 3 requests page 3; once current reaches 3 the footer
            // stops and shows no more data.
            if (mCurrentPage < mPageCount) {
                doLoadMore();
            } else {
                refreshlayout.finishLoadMore();
                refreshlayout.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        getData(1);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        if (mCurrentPage >= mPageCount) return;
        // The counter is set only from the server's response, so a failed request leaves it as is.
        getData(mCurrentPage + 1);
    }

    /**
     * One handler serves both refresh and load-more, so it finishes both states regardless of
     * which started the request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_FOLLOW_VIDEO_SUCCESS == msg.what) {
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);

                String dataString = (String) msg.obj;
                parseVideoListData(dataString);
            } else if(MSG_FOLLOW_VIDEO_FAIL == msg.what){
                // The false argument marks the refresh or load as failed while the list keeps its
                // earlier contents.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                Toast.makeText(mActivity, "获取关注列表失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void itemClick(FollowVideoBean bean) {
        // Always passes 1 as the follow flag for items opened from this list.
        go2UserCenter(bean.getUid(), 1);
    }
}
