/*
 * Shows a video's comments and their replies in a paged list, and lets the user post comments or
 * replies, delete a comment and report one. Each network call starts on a new thread through
 * OkHttpUtils, and its callback posts a Message to the shared handler. The handler's what codes
 * pick the main-thread step: 0 and 1 for list loads, 2 and 3 for posting, 4 and 5 for deleting, 6
 * and 7 for report types, and 8 and 9 for sending a report. The load-more listener, the handler
 * and the parser share currentPage and pageCount. commentsList is a flat list in which each
 * top-level row (type 0) is followed by its replies (type 1). Reporting takes two steps: the
 * tapped comment's id and author are kept in fields while the report types are fetched, and the
 * chosen type comes back through selectReport.
 */
package com.ky.youke.fragment.home_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.widget.NormalDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ky.youke.R;
import com.ky.youke.adapter.homepage.VideoCommentAdapter;
import com.ky.youke.base.BaseFragment;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.ReportTypeBean;
import com.ky.youke.bean.home_page.VideoCommentDetailBean;
import com.ky.youke.bean.home_page.VideoCommentEntity;
import com.ky.youke.bean.home_page.VideoReplyDetailBean;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.dialog.ReportDialog;
import com.ky.youke.event.ShowInputEvent;
import com.ky.youke.listener.CommentListener;
import com.ky.youke.listener.ReportTypeSelectListener;
import com.ky.youke.utils.DialogUtils;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fg_VideoComment extends BaseFragment implements CommentListener, ReportTypeSelectListener {

    /**
     * Set in onAttach and used to build the layout manager, adapter, dialogs and toasts.
     */
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_videoComment;
    private int centerPosition = 0;
    /**
     * Handed to the adapter at construction; parseVideoComment changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<VideoCommentEntity> commentsList = new ArrayList<>();
    private VideoCommentAdapter adapter;
    private String uid = "";
    private String videoID = "";
    /**
     * 1-based page last requested. doLoadMore raises it before asking for the next page, and a
     * failed or non-1 response lowers it again, so afterwards it points at the last page that
     * actually loaded.
     */
    private int currentPage = 1;
    /**
     * last_page from the latest successful response. It starts at 1, so load-more does nothing
     * until the first page has been parsed.
     */
    private int pageCount = 1;
    /**
     * Holds the most recently opened input sheet; each show method replaces it, and the send
     * buttons dismiss through this field.
     */
    private BottomSheetDialog dialog;
    /**
     * This and commentUid_report are set when a report icon is tapped and read later by
     * parseReportType once the report types arrive; both are -1 before any tap.
     */
    private int commentId_report = -1;
    private int commentUid_report = -1;
    private MyLinearLayoutManager layoutManager;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        // Stored before onCreateView runs, because initView needs it to build the layout manager
        // and adapter.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fg_video_comment, container, false);

        // Arguments are expected to hold uid and videoID; both are passed into the adapter and
        // every request below.
        Bundle bundle = getArguments();
        uid = bundle.getString("uid");
        videoID = bundle.getString("videoID");

        sLog("uid=" + uid);
        sLog("videoID=" + videoID);

        initView(view);

        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_videoComment);
        rv_videoComment = (RecyclerView) view.findViewById(R.id.rv_videoComment);
        layoutManager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rv_videoComment.setLayoutManager(layoutManager);
        adapter = new VideoCommentAdapter(commentsList, context, this, uid);
        rv_videoComment.setAdapter(adapter);

        initRefresh(refreshLayout, context);

        // The delete and report icons in the rows are routed to childClickListener.
        adapter.setOnItemChildClickListener(childClickListener);

        // The first page loads as soon as the views exist; currentPage is still 1 here.
        getVideoCommentData(videoID, currentPage);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);

        // Pull-to-refresh is turned off, so the list only grows by loading more; doRefresh is
        // called from code after a post or delete succeeds.
        refreshLayout.setEnableRefresh(false);
        //加载更多
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {

            // Example: once page 1 reports last_page 3, two pulls request pages 2 and 3. At
            // currentPage 3, a pull only ends the loading state and marks that there is no more
            // data.
            if (currentPage < pageCount) {

                doLoadMore();
            } else {

                refreshLayout1.finishLoadMore();
                refreshLayout1.setNoMoreData(true);
            }

        });
    }

    @Override
    public void doRefresh() {
        super.doRefresh();

        // Clears the no-more-data flag so load-more works again after a reload.
        refreshLayout.setNoMoreData(false);
        // Going back to page 1 makes parseVideoComment clear the list before adding rows.
        currentPage = 1;
        getVideoCommentData(videoID, currentPage);
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();

        // Raised before the request; the page is carried in the message's arg1 so the handler can
        // match the reply to it and roll back on failure.
        currentPage++;
        getVideoCommentData(videoID, currentPage);
    }

    //收到输入事件时弹出评论框
    @Subscribe
    public void showCommentDialog(ShowInputEvent showInputEvent) {

        // Runs as an EventBus subscriber for ShowInputEvent without reading the event, and builds
        // a fresh bottom sheet each time.
        dialog = new BottomSheetDialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.video_comment_dialog_layout, null);
        EditText commentText = (EditText) layout.findViewById(R.id.dialog_comment_et);
        Button bt_comment = (Button) layout.findViewById(R.id.dialog_comment_bt);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(dialog1 -> {


        });

        // getParent is the sheet's container, which exists only after setContentView, so the
        // behavior is looked up after that call.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) layout.getParent());
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the measured height is the content's natural
        // height. Using it as the peek height shows the whole input row when the sheet opens.
        layout.measure(0, 0);
        behavior.setPeekHeight(layout.getMeasuredHeight());

        bt_comment.setOnClickListener(v -> {

            String comment = commentText.getText().toString().trim();

            if (!TextUtils.isEmpty(comment)) {

                dialog.dismiss();

                // A top-level comment is sent with review_id "0"; replies send an existing id
                // instead.
                submitComment(uid, videoID, comment, "0");
            } else {

                Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            }

        });

        //监听输入框输入文字的变化
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes the button color: red when the untrimmed text has more than two
                // characters, grey otherwise. Sending is decided by the click handler's own
                // emptiness check.
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#F5503E"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    //评论的回复
    private void showReplyDialog(VideoCommentDetailBean replyBean, int position) {

        // Same input sheet as showCommentDialog, with a hint naming the author of the top-level
        // comment being answered.
        dialog = new BottomSheetDialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.video_comment_dialog_layout, null);
        EditText commentText = (EditText) layout.findViewById(R.id.dialog_comment_et);
        Button bt_comment = (Button) layout.findViewById(R.id.dialog_comment_bt);
        commentText.setHint("回复 " + replyBean.getNickname() + " 的评论:");
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });

        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comment = commentText.getText().toString().trim();

                if (!TextUtils.isEmpty(comment)) {

                    dialog.dismiss();

                    // Replying to a top-level comment sends that comment's own id as review_id.
                    String commentId = replyBean.getId() + "";

                    submitComment(uid, videoID, comment, commentId);
                } else {

                    Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#F5503E"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    //评论回复的回复
    private void showReplyDialog_(VideoReplyDetailBean replyBean, int position) {

        // Input sheet for answering a reply row; the hint names the reply's sonname.
        dialog = new BottomSheetDialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.video_comment_dialog_layout, null);
        EditText commentText = (EditText) layout.findViewById(R.id.dialog_comment_et);
        Button bt_comment = (Button) layout.findViewById(R.id.dialog_comment_bt);
        commentText.setHint("回复 " + replyBean.getSonname() + " 的评论:");
        dialog.setContentView(layout);
        dialog.setOnDismissListener(dialog -> {

        });

        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comment = commentText.getText().toString().trim();

                if (!TextUtils.isEmpty(comment)) {

                    dialog.dismiss();

                    // Uses the reply's review_id rather than its id, so the new reply carries the
                    // same review_id as the reply it answers.
                    String commentId = replyBean.getReview_id();
                    submitComment(uid, videoID, comment, commentId);
                } else {

                    Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#F5503E"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    //获取视频评论数据
    private void getVideoCommentData(String videoID, int page) {

        // The page number travels with each result in arg1, so the handler can drop replies for a
        // page that is no longer current.
        new Thread() {
            @Override
            public void run() {
                super.run();

                OkHttpUtils.doGet(StringUtil.getVideoCommentList + "?id=" + videoID + "&page=" + page, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Failure becomes what 0, with the requested page in arg1.
                        handler.obtainMessage(0, page, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read here on the callback's thread, and only the string is
                        // handed to the handler.
                        String resultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = page;
                        msg.obj = resultStr;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //解析视频评论数据
    private void parseVideoComment(String resultStr) {

        try {
            // Expected shape: code, then list holding last_page and data, where each data item has
            // comment fields and a soncom array of replies.
            JSONObject jsonObject = new JSONObject(resultStr);
            int code = jsonObject.getInt("code");

            // Any non-1 code undoes the raise made by doLoadMore, and page 1 is never lowered.
            // Example: page 3 comes back with code 0, currentPage drops to 2, and the next pull
            // asks for page 3 again.
            if (code != 1 && currentPage > 1) currentPage--;

            if (code == 1) {

                // Page 1 replaces the list; later pages append to it.
                if (currentPage == 1) commentsList.clear();

                JSONObject list = jsonObject.getJSONObject("list");

                // Refreshed on every successful load, so the load-more check always uses the
                // server's latest page count.
                pageCount = list.getInt("last_page");

                JSONArray data = list.getJSONArray("data");

                if (data != null && data.length() > 0) {

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject jsb = (JSONObject) data.get(i);

                        int id = jsb.getInt("id");
                        String is_works = jsb.getString("is_works");
                        String works_id = jsb.getString("works_id");
                        String addtime = jsb.getString("addtime");
                        int userID = jsb.getInt("uid");
                        String content = jsb.getString("content");
                        String is_show = jsb.getString("is_show");
                        String avatar = jsb.getString("avatar");
                        String nickName = jsb.getString("nickname");
                        String time_msg = jsb.getString("dates");

                        VideoCommentDetailBean commentDetail = new VideoCommentDetailBean(
                                id,
                                is_works,
                                works_id,
                                addtime,
                                userID,
                                content,
                                is_show,
                                avatar,
                                nickName,
                                time_msg
                        );

                        // Type 0 marks a top-level comment row.
                        commentsList.add(new VideoCommentEntity(0, commentDetail));

                        // soncom must be present. A missing key throws JSONException, which is
                        // caught below, and the rows added before it stay in the list.
                        JSONArray soncom = jsb.getJSONArray("soncom");

                        if (soncom != null && soncom.length() > 0) {

                            for (int j = 0; j < soncom.length(); j++) {

                                JSONObject jsb_son = (JSONObject) soncom.get(j);

                                String id_son = jsb_son.getString("id");
                                String is_works_son = jsb_son.getString("is_works");
                                String works_id_son = jsb_son.getString("works_id");
                                String addtime_son = jsb_son.getString("addtime");
                                String uid_son = jsb_son.getString("uid");
                                String content_son = jsb_son.getString("content");
                                String review_id_son = jsb_son.getString("review_id");
                                String is_show_son = jsb_son.getString("is_show");
                                String sonName = jsb_son.getString("sonname");

                                // Each reply gets the parent comment's nickname as well as its own
                                // sonname.
                                VideoReplyDetailBean replyDetail = new VideoReplyDetailBean(
                                        id_son,
                                        is_works_son,
                                        works_id_son,
                                        addtime_son,
                                        uid_son,
                                        content_son,
                                        review_id_son,
                                        is_show_son,
                                        nickName,
                                        sonName
                                );

                                // Replies are inserted directly after their parent, so list order
                                // alone links a reply to its comment.
                                commentsList.add(new VideoCommentEntity(1, replyDetail));
                            }
                        }

                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();

            // Parse errors go to dateErr, and any rows parsed before the error remain.
            dateErr(e);
        }

        // Runs even when the code was not 1 or parsing failed, so the view always matches the
        // list.
        adapter.notifyDataSetChanged();
    }

    //提交评论(包括评论回复)
    private void submitComment(String uid, String videoID, String comment, String reviewId) {

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Four form fields; review_id is "0" for a top-level comment or an existing id for
                // a reply.
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("uid", uid));
                params.add(new RequestParams("works_id", videoID));
                params.add(new RequestParams("content", comment));
                params.add(new RequestParams("review_id", reviewId));

                OkHttpUtils.doPost(StringUtil.submitVideoComment, params, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A failed post is only logged (what 2) and shows nothing to the user.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String resultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        // what 3 sends the body to parseCommentResult.
                        msg.what = 3;
                        msg.obj = resultStr;

                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();

    }

    //解析-评论返回信息
    private void parseCommentResult(String resultStr) {

        sLog(resultStr);

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int code = jsonObject.getInt("code");

            // Code 1 reloads from page 1 so the new comment appears; any other code is ignored.
            if (code == 1) {

                doRefresh();
            }

        } catch (JSONException e) {
            e.printStackTrace();

            dateErr(e);
        }

    }

    /**
     * The position i indexes commentsList directly.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, i) -> {

        switch (view.getId()) {

            case R.id.img_item_videoComment_del:

                sLog("删除");

                VideoCommentEntity entity = commentsList.get(i);
                // The tapped row's data is read as a top-level comment bean.
                VideoCommentDetailBean commentBean = (VideoCommentDetailBean) entity.getData();

                int commentId_del = commentBean.getId();
                // Deletion first asks for confirmation in showWarnDel.
                showWarnDel(commentId_del + "");

                break;

            case R.id.img_item_videoComment_report:

                sLog("举报");

                VideoCommentEntity entity_report = commentsList.get(i);
                VideoCommentDetailBean commentBean_report = (VideoCommentDetailBean) entity_report.getData();

                // Kept in fields because the report-type response arrives later, and
                // parseReportType passes these values to the dialog.
                commentId_report = commentBean_report.getId();
                commentUid_report = commentBean_report.getUid();

                getReportType();

                break;
        }

    };

    private int getParentPosition(int childPosition) {
        int parentPosition = childPosition;
        for (int i = childPosition; i >= 0; i--) {
            if (commentsList.get(i).getItemType() == 0) {
                parentPosition = i;
                break;
            }

        }

        return parentPosition;
    }

    private int getReplyCount(int parentPosition) {
        int replyCount = 0;

        for (int i = parentPosition + 1; i < commentsList.size(); i++) {

            if (commentsList.get(i).getItemType() == 0) {

                break;
            }
            replyCount++;
        }

        return replyCount;
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. All changes to the list, views and paging happen in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0:

                    refreshLayout.finishLoadMore(false);
                    // Rolls back only if the failed request is still the current page above 1.
                    // Example: a pull for page 2 fails, arg1 2 equals currentPage 2, so
                    // currentPage returns to 1.
                    if (msg.arg1 == currentPage && currentPage > 1) currentPage--;
                    showToast(context, "获取评论列表失败");
                    break;

                case 1:

                    // The loading state ends even when the response is dropped below as outdated.
                    refreshLayout.finishLoadMore(true);

                    String resultStr = (String) msg.obj;

                    // A reply for a page other than the current one is outdated and dropped.
                    if (msg.arg1 == currentPage) {
                        parseVideoComment(resultStr);
                    }

                    break;

                case 2:

                    // Posting failed at the network level; the failure is only logged.
                    sLog("评论失败");
                    break;


                case 3:

                    String resultStr_ = (String) msg.obj;

                    // Post response; a success reloads the list.
                    parseCommentResult(resultStr_);

                    break;

                case 4:

                    // Network failure while deleting.
                    showToast(context, "删除失败");

                    break;

                case 5:

                    String result = (String) msg.obj;
                    // The delete response is logged without checking its code, and the list then
                    // reloads from page 1.
                    sLog(result);

                    doRefresh();

                    break;

                case 6:

                    // Network failure while fetching report types.
                    showToast(context, "举报失败");
                    break;

                case 7:

                    String resultReportType = (String) msg.obj;

                    // Report types arrived; parsing either opens the type dialog or shows a
                    // failure toast.
                    parseReportType(resultReportType);

                    break;

                case 8:

                    // Network failure while sending a report.
                    showToast(context, "举报失败");
                    break;

                case 9:

                    // The report response is only logged; nothing is shown to the user.
                    String reportResult = (String) msg.obj;

                    sLog("举报返回:"+reportResult);

                    break;
            }
        }
    };

    private void showWarnDel(String commentId) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.content("确定删除这条评论？")
                .style(1)
                .titleTextSize(23)
                .showAnim(DialogUtils.mBasIn)
                .dismissAnim(DialogUtils.mBasOut)
                .show();

        // The first listener only closes the dialog; the second closes it and sends the delete
        // request.
        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {

            dialog.dismiss();

            doDelComment(commentId, uid);

        });
    }

    //删除评论
    private void doDelComment(String commentId, String uid) {

        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                // The server is given the comment id and this fragment's uid.
                params.add(new RequestParams("id", commentId));
                params.add(new RequestParams("uid", uid));

                OkHttpUtils.doGet(StringUtil.delVideoComment, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Failure becomes what 4 (toast); a response becomes what 5 (reload).
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String resultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = resultStr;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //获取举报类型
    private void getReportType() {

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Report types do not depend on the comment, so this request carries no
                // parameters.
                OkHttpUtils.doGet(StringUtil.getReportType, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String resultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        // what 7 leads to parseReportType, which reads the stored report target.
                        msg.what = 7;
                        msg.obj = resultStr;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //解析-举报类型
    private void parseReportType(String resultStr) {

        List<ReportTypeBean> typeBeans = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int code = jsonObject.getInt("code");

            if (code == 1) {

                // Expected shape: code, then data holding a data array of types with id, name,
                // remark and is_show.
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray data2 = data.getJSONArray("data");

                if (data2 != null && data2.length() > 0) {

                    for (int i = 0; i < data2.length(); i++) {

                        JSONObject jsb2 = (JSONObject) data2.get(i);

                        int id_rt = jsb2.getInt("id");
                        String name_rt = jsb2.getString("name");
                        String remark_rt = jsb2.getString("remark");
                        int is_show_rt = jsb2.getInt("is_show");

                        ReportTypeBean reportTypeBean = new ReportTypeBean(id_rt, name_rt, remark_rt, is_show_rt, false);

                        // Only types with is_show equal to 1 are offered.
                        if (is_show_rt == 1) typeBeans.add(reportTypeBean);
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();

            dateErr(e);
        }

        // An empty list shows the failure toast instead of a dialog. This happens on a non-1 code,
        // a parse error, or when every type is hidden.
        if (typeBeans.size() > 0) {

            showReportTypeDialog(typeBeans, commentId_report, commentUid_report);
        } else {

            showToast(context, "举报失败");
        }
    }

    //举报类型列表
    private void showReportTypeDialog(List<ReportTypeBean> typeBeans, int commentId, int uid) {

        ReportDialog reportDialog = new ReportDialog(typeBeans, context, this, commentId, uid);
        // ReportDialog gets this fragment as its listener, so a chosen type comes back through
        // selectReport. commitAllowingStateLoss lets the dialog be added even if the handler
        // message arrives after the fragment's state was saved.
        getFragmentManager().beginTransaction().add(reportDialog, "ReportDialog").commitAllowingStateLoss();
    }

    //举报评论
    private void doReportComment(int commentId, int videoId, String uid, int reportTypeId) {

        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                // Numeric ids are sent as strings, like every other form field.
                params.add(new RequestParams("comment_id", commentId + ""));
                params.add(new RequestParams("works_id", videoId + ""));
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("report_type", reportTypeId + ""));

                OkHttpUtils.doPost(StringUtil.doReportVideoComment, params, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Failure becomes what 8 (toast); a response becomes what 9, which is only
                        // logged.
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String resultStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = 9;
                        msg.obj = resultStr;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    //解析举报评论的返回信息
    private void parseReportResult(String resultStr) {

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
        } catch (JSONException e) {
            e.printStackTrace();

            dateErr(e);
        }

    }


    @Override
    public void doReplay(VideoCommentDetailBean commentBean, int position) {

        // Called through CommentListener when a top-level comment is tapped for reply; the
        // position is passed on with the bean.
        showReplyDialog(commentBean, position);
    }

    @Override
    public void doReplay(VideoReplyDetailBean replyBean, int position) {
        // Overload for reply rows; it opens the sheet that reuses the reply's review_id.
        showReplyDialog_(replyBean, position);
    }

    @Override
    public void selectReport(ReportTypeBean reportTypeBean, int commentId, int uid_) {

        // Sends the report with this fragment's uid field and videoID parsed as an int; parseInt
        // throws NumberFormatException if videoID is not numeric.
        doReportComment(commentId, Integer.parseInt(videoID), uid, reportTypeBean.getId());
    }

}
