/*
 * Shows user search results in a ListView and opens UserDetailActivity for a tapped user.
 * reloadData sends the search from a new thread. The OkHttp callback passes the body, or a
 * failure, to mHandler, tagged with the search number. parseUserData then refills mData and hands
 * it to SearchUserAdapter. initView must be called first, because it sets the context, list and
 * adapter used later.
 */
package com.ky.youke.activity.homepage.SearchItem;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.homepage.adapter.SearchUserAdapter;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.search.SearchUserBean;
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

public class UserItem implements ISearchItemListener {
    private ListView mLv;
    private SearchUserAdapter mAdapter;
    private List<SearchUserBean> mData;
    private Context mContext;

    private static final int MSG_SEARCH_SUCCESS = 100;
    private static final int MSG_SEARCH_FAIL = 101;
    // Number of the latest search; answers tagged with an older number are dropped.
    private volatile int searchSeq = 0;

    /**
     * mData is created here and given to the adapter, so the click listener reads the same list
     * that parseUserData refills. mContext is set only here, so calling reloadData before initView
     * would pass a null context.
     */
    public LinearLayout initView (Context context) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_view_user, null);
        mLv = view.findViewById(R.id.lv);
        mData = new ArrayList<>();
        mAdapter = new SearchUserAdapter(context, mData);
        mLv.setAdapter(mAdapter);

        mContext = context;

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mData directly. That user's uid and is_follow become the
                // uid and follow extras.
                go2UserCenter(mData.get(position).getUid(), mData.get(position).getIs_follow());
            }
        });

        return view;
    }

    private void go2UserCenter (int uid, int follow) {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("follow", follow);
        mContext.startActivity(intent);
    }

    @Override
    public void reloadData(String searchText) {
        // Each call takes a new number. Example: the third search gets 3, so an answer still in
        // flight from search 2 fails the check in handleMessage and is ignored.
        final int seq = ++searchSeq;
        // 查询接口
        new Thread() {
            @Override
            public void run() {
                super.run();
                int uid = (Integer) SpUtils.get(mContext, "id", -1);
                List<RequestParams> list = new ArrayList<>();
                list.add(new RequestParams("uid", uid+""));
                // Besides the key, this sends type 1 and type_user 1. The value stored under "id",
                // with -1 as the default argument, goes as uid.
                list.add(new RequestParams("type", "1"));
                list.add(new RequestParams("key", searchText));
                list.add(new RequestParams("type_user", "1"));

                OkHttpUtils.doPost("https://api.example" + Constant.POST_SEARCH, list, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.obtainMessage(MSG_SEARCH_FAIL, seq, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread; only the finished string
                        // is posted to the handler.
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
     * The no-argument constructor ties this handler to the constructing thread's looper, so mData
     * and the adapter are changed there.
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
                parseUserData(result);
            } else if (msg.what == MSG_SEARCH_FAIL) {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void parseUserData (String json) {
        // The list is cleared outside the try, so a non-1 code or a bad body still ends with an
        // empty list shown.
        mData.clear();
        try {
            JSONObject jo_root = new JSONObject(json);
            int code = jo_root.optInt("code");
            if (code == 1) {
                JSONObject jo_data = jo_root.optJSONObject("data");
                // A missing outer "data" gives null here, and the call throws a
                // NullPointerException, which the catch absorbs.
                JSONArray jsonArray = jo_data.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        Object o = jsonArray.get(i);
                        SearchUserBean entity = gson.fromJson(o.toString(), SearchUserBean.class);
                        mData.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same list object the adapter was built with is passed back before the redraw. This
        // runs whether or not parsing succeeded.
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }
}
