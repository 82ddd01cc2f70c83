/*
 * Shows the comments of one dynamic as a flat list in which each comment row is followed by its
 * reply rows, and lets the user comment, reply and delete. Each request starts a new thread that
 * calls OkHttpUtils.doPost, and its callback only forwards the result as a message to the handler,
 * which updates list_data and the adapter. The list request carries its page number in arg1, so
 * late responses are dropped and a failed load-more steps currentPage back. A successful send or
 * delete calls doRefresh to reload page 1 and posts RefreshDynamicDetailEvent.
 */
package com.ky.youke.fragment.dynamic_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.DynamicCommentAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.DynamicCommentBean;
import com.ky.youke.bean.dynamic.DynamicCommentEntity;
import com.ky.youke.bean.dynamic.DynamicReplyBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.RefreshDynamicDetailEvent;
import com.ky.youke.listener.DynamicCommentChangeListener;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of one dynamic, each followed by its replies. Rows are added by load-more only,
 * because pull-to-refresh belongs to the detail screen. Every list change happens on the
 * handler's thread.
 */
public class Fg_DynamicComment extends BaseFragment implements DynamicCommentChangeListener {
    /**
     * This is set in onAttach and used for dialogs, toasts and preferences, so it is null before
     * attach.
     */
    private Context context;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyLinearLayoutManager layoutManager;
    /**
     * The adapter reads this list in place, with type 0 entries for comments and type 1 entries
     * for replies, so every edit needs notifyDataSetChanged.
     */
    private List<DynamicCommentEntity> list_data = new ArrayList<>();

    private DynamicCommentAdapter adapter;
    private BottomSheetDialog dialog;

    /**
     * This comes from the "dynamicId" argument and is -1 when the key is missing.
     */
    private int dynamicId = -1;
    /**
     * This is the current user's id read from the "id" preference, -1 when absent, and it is sent
     * as uid with every send and delete.
     */
    private int myUid = -1;

    /**
     * This is the page most recently requested, and pages start at 1.
     */
    private int currentPage = 1;
    /**
     * This is last_page from the latest accepted response. Starting at 1 blocks load-more until
     * the first page arrives, because 1 < 1 is false.
     */
    private int pageCount = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_dynamic_comment, container, false);

        Bundle data = getArguments();
        // The fragment must be created with an arguments bundle, because getInt is called on it
        // directly.
        dynamicId = data.getInt("dynamicId", -1);
        myUid = (int) SpUtils.get(context, "id", -1);

        initView(view);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = view.findViewById(R.id.refresh_DynamicComment);
        initRefresh(refreshLayout, context);

        recyclerView = view.findViewById(R.id.rv_DynamicComment);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shows delete instead of report on the rows whose uid is mine.
        adapter = new DynamicCommentAdapter(list_data, context, myUid, this);
        adapter.setOnItemChildClickListener(childClickListener);
        recyclerView.setAdapter(adapter);

        // The first page loads as soon as the view is built, while currentPage is still 1.
        getCommentData(dynamicId, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        // Only load-more is enabled, so doRefresh is reached through parseChangeResult and not
        // through a pull gesture.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnLoadMoreListener(refreshLayout2 -> {
            // For example, after page 2 of a last_page of 3 the next pull loads page 3. At page 3
            // of 3 it stops the spinner and marks that there is no more data.
            if (currentPage < pageCount) {
                doLoadMore();
            } else {
                refreshLayout2.finishLoadMore();
                refreshLayout2.setNoMoreData(true);
            }
        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        sLog("评论刷新");
        // This clears an earlier no-more-data state, so load-more works again after the reload.
        refreshLayout.setNoMoreData(false);
        currentPage = 1;
        getCommentData(dynamicId, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        // currentPage is raised before the request, and handler case 0 lowers it again if this
        // page fails.
        currentPage++;
        getCommentData(dynamicId, currentPage);
    }

    /**
     * 评论动态, opened by the detail screen's bottom bar.
     */
    public void showCommentDialog() {
        // A reviewId of 0 marks a comment on the dynamic itself, so no name is needed.
        showInputDialog(null, 0);
    }

    @Override
    public void doReplay(DynamicCommentBean bean, int position) {
        showInputDialog(bean.getNickname(), bean.getId());
    }

    /**
     * A reply to a reply goes under the same comment as the reply it answers.
     */
    @Override
    public void doReplay(DynamicReplyBean bean, int position) {
        showInputDialog(bean.getSonname(), bean.getReview_id());
    }

    /**
     * reviewId 0 sends a comment on the dynamic; any other id sends a reply to that comment.
     */
    private void showInputDialog(String name, int reviewId) {
        // A new bottom sheet is built on every call and stored in the dialog field, which the send
        // button's listener dismisses.
        dialog = new BottomSheetDialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.video_comment_dialog_layout, null);
        EditText commentText = layout.findViewById(R.id.dialog_comment_et);
        Button bt_comment = layout.findViewById(R.id.dialog_comment_bt);
        // Only replies get a hint naming the person answered; a comment keeps the layout's own
        // hint.
        if (reviewId != 0) {
            commentText.setHint("回复 " + name + " 的评论:");
        }
        dialog.setContentView(layout);

        bt_comment.setOnClickListener(v -> {
            String comment = commentText.getText().toString().trim();
            // Blank or whitespace-only input is refused with a toast, and the sheet stays open.
            if (TextUtils.isEmpty(comment)) {
                showToast(context, reviewId == 0 ? "评论内容不能为空" : "回复内容不能为空");
            } else {
                // The sheet closes before the request starts, and a failed send only shows a
                // toast, so the typed text is not kept.
                dialog.dismiss();
                sendComment(comment, reviewId);
            }
        });

        dialog.show();
    }

    /**
     * The position i indexes list_data directly, because the adapter was built on that list.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, i) -> {
        switch (view.getId()) {
            case R.id.img_item_dynamicComment_del:
                // The delete icon is only on comment rows (type 0).
                DynamicCommentBean bean = (DynamicCommentBean) list_data.get(i).getData();
                showWarnDel(bean.getId());
                break;
        }
    };

    private void showWarnDel(int commentId) {
        // In this confirmation, the first button only closes it, and the second closes it and then
        // deletes.
        NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除这条评论?").style(1).titleTextSize(23).showAnim(DialogUtils.mBasIn).dismissAnim(DialogUtils.mBasOut).show();
        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
            dialog.dismiss();

            delComment(commentId);
        });
    }

    /**
     * Message codes pair up per request: 0/1 list, 2/3 send, 4/5 delete.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.finishLoadMore(false);
                    // arg1 is the page the failed request asked for, so only a failure of the
                    // newest page is undone, and page 1 is never lowered. For example, currentPage
                    // 3 with a failure for page 3 becomes 2, so the next load-more asks for page 3
                    // again.
                    if (msg.arg1 == currentPage && currentPage > 1) {
                        currentPage--;
                    }
                    showToast(context, "获取评论列表失败");
                    break;
                case 1:
                    // A response for another page still ends the spinner but is not parsed. For
                    // example, if doRefresh sets page 1 while page 2 is in flight, the page-2
                    // response has arg1 2, not 1, and is dropped.
                    refreshLayout.finishLoadMore(true);
                    if (msg.arg1 == currentPage) {
                        parseCommentData((String) msg.obj);
                    }
                    break;
                case 2:
                    showToast(context, "评论失败");
                    break;
                case 3:
                    // Send and delete share parseChangeResult, because both end in a reload.
                    parseChangeResult((String) msg.obj);
                    break;
                case 4:
                    showToast(context, "删除失败");
                    break;
                case 5:
                    parseChangeResult((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * The parameters shadow the fields, so the thread uses the values captured at call time, and
     * the callback tags its message with that page.
     */
    private void getCommentData(final int dynamicId, final int currentPage) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("works_id", dynamicId + ""));
                params.add(new RequestParams("page", currentPage + ""));
                OkHttpUtils.doPost(StringUtil.getDynamicComment, params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(0, currentPage, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body on the callback's thread, so only the
                        // finished text is passed to the handler.
                        String res = response.body().string();
                        handler.obtainMessage(1, currentPage, 0, res).sendToTarget();
                    }
                });
            }
        }.start();
    }

    private void sendComment(final String comment, final int reviewId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", myUid + ""));
                params.add(new RequestParams("works_id", dynamicId + ""));
                params.add(new RequestParams("content", comment));
                params.add(new RequestParams("review_id", reviewId + ""));
                OkHttpUtils.doPost(StringUtil.sendDynamicComment, params, callback(2, 3));
            }
        }.start();
    }

    private void delComment(final int commentId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", commentId + ""));
                params.add(new RequestParams("uid", myUid + ""));
                // The same endpoint deletes a dynamic when table is "Dynamic".
                params.add(new RequestParams("table", "Comment"));
                OkHttpUtils.doPost(StringUtil.delDynamicComment, params, callback(4, 5));
            }
        }.start();
    }

    /**
     * The callback sends failWhat on failure, and sends resultWhat with the body text for any
     * response, whatever its status; parseChangeResult then checks the server's code.
     */
    private okhttp3.Callback callback(final int failWhat, final int resultWhat) {
        return new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(failWhat);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = resultWhat;
                msg.obj = res;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Each comment becomes a type-0 row followed by one type-1 row per reply in its "soncom".
     * Page 1 replaces the list and later pages append.
     */
    private void parseCommentData(String res) {
        try {
            JSONObject root = new JSONObject(res);
            int code = root.getInt("code");
            if (code == 1) {
                // This reads the field, which equals the response's page because case 1 has
                // already compared it with arg1.
                if (currentPage == 1) {
                    list_data.clear();
                }

                JSONObject list = root.getJSONObject("data");
                // pageCount is updated from every accepted page, so a change to last_page between
                // pages takes effect on the next pull.
                pageCount = list.getInt("last_page");

                JSONArray data = list.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Gson maps the whole comment object into DynamicCommentBean, and its soncom
                    // array is read separately below.
                    list_data.add(new DynamicCommentEntity(0, gson.fromJson(item.toString(), DynamicCommentBean.class)));

                    // optJSONArray gives null for a missing or non-array "soncom", so a comment
                    // without replies adds only its own row.
                    JSONArray soncom = item.optJSONArray("soncom");
                    if (soncom != null) {
                        for (int j = 0; j < soncom.length(); j++) {
                            DynamicReplyBean reply = gson.fromJson(soncom.getJSONObject(j).toString(), DynamicReplyBean.class);
                            list_data.add(new DynamicCommentEntity(1, reply));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON, any rows already added stay, and the adapter is still refreshed
            // below.
            dateErr(e);
        }
        // This also runs when code is not 1, in which case list_data is unchanged.
        adapter.notifyDataSetChanged();
    }

    /**
     * After a comment, reply or delete the list reloads from page 1, and the detail screen is told
     * the dynamic changed.
     */
    private void parseChangeResult(String res) {
        try {
            JSONObject root = new JSONObject(res);
            if (root.getInt("code") == 1) {
                // doRefresh resets currentPage to 1, so the reloaded first page replaces the list
                // in parseCommentData.
                doRefresh();
                EventBus.getDefault().post(new RefreshDynamicDetailEvent(1));
            } else {
                // A refused change shows the server's "msg" text.
                showToast(context, root.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }
}
