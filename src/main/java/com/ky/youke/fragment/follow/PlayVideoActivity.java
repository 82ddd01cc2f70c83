/*
 * Plays one video passed in through the intent and overlays its author, like, comment, follow,
 * share, save and delete controls. Getting the data comes first because the player and most
 * handlers read mUserVideo and mUserInfo, which it fills from the extras. Network calls run on
 * fresh threads through OkHttpUtils. Outcomes that touch the UI come back as message codes to
 * mHandler on the main thread, which shows toasts, posts EventBus events or merges comment pages
 * into mCommentList. Like and comment counters are changed locally before their requests are sent.
 * onDestroy stops the player and unregisters the call-state listener.
 */
package com.ky.youke.fragment.follow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.event.DeleteVideoEvent;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.fragment.home_page.IDownloadListener;
import com.ky.youke.fragment.home_page.bean.ViewoCommentPage;
import com.ky.youke.utils.FileUtil;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.ImageUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.ky.youke.utils.ToastUtil;
import com.ky.youke.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the player's VOD listener in initPlayer. Both listener callbacks below are empty,
 * so play events and network status have no effect here.
 */
public class PlayVideoActivity extends BaseActivity implements ITXVodPlayListener {

    /**
     * Shared by the round author avatar in getData and the per-row avatars in the comment adapter.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private ImageView mBack;
    private TextView mIvDelete;
    private ImageView mIvCommentIcon, mImFavorIcon, mIvFocus;
    private TextView mTvCommnetCount, mTvFavorCount, mTvNickName, mTvDesc, mTvMusicTitle;
    private CircleImageView mAvator;
    /**
     * Filled from the "userInfo" extra. Its uid is compared with the stored "id" to decide whether
     * the delete and follow icons show, and it is sent as the target of a follow.
     */
    private UserInfoRequest.UserWholeInfo.UserInfo mUserInfo;
    private Dialog mShareDialog;

    /**
     * One-based page number sent as the "page" parameter. It is reset to 1 when the comment dialog
     * is rebuilt and bumped by each load-more pull. The handler clears the list only when it is 1.
     */
    private int mCurrentPage = 1;
    private int mPageCount = 10;
    /**
     * Pages are accumulated here across loads. The adapter keeps its own copy, so changes only
     * show after they are pushed in again with setData.
     */
    private ArrayList<ViewoCommentPage.ListBean.DataBean> mCommentList = new ArrayList<>();
    /**
     * Null means the next showCommentDialog must build a fresh dialog. The cancel button, the
     * commit button and the dismiss listener all reset it to null.
     */
    private Dialog mCommentDialog;
    SmartRefreshLayout mCommentRefreshLayout;
    private VideoCommentAdapter mVideoCommentAdapter;
    private RelativeLayout mRlLeftSide;

    /**
     * Stays empty until a download succeeds. Once it is set, later save taps skip the download
     * entirely.
     */
    private String mVideoOutputPath;

    private ImageView mIvShare;

    TXCloudVideoView mVideoView;
    TXVodPlayer mTXVodPlayer;
    TXPhoneStateListener mPhoneListener;
    /**
     * Filled from the "userVideo" extra. Its id keys every request, and its praise and comment
     * counters are edited in place as the user acts.
     */
    private UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo mUserVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        initView();
        getData();
        initPlayer();
        initPhoneListener();
    }

    @Override
    public void initView() {
        mVideoView = findViewById(R.id.player_cloud_view);
        mIvDelete = findViewById(R.id.iv_delete);
        mBack = findViewById(R.id.iv_back);

        mRlLeftSide = findViewById(R.id.rl_left_side);
        mIvShare = findViewById(R.id.transfer_icon);
        mIvCommentIcon = findViewById(R.id.comment_icon);
        mTvCommnetCount = findViewById(R.id.comment_tv);
        mImFavorIcon = findViewById(R.id.favor_icon);
        mTvFavorCount = findViewById(R.id.favor_tv);

        mAvator = findViewById(R.id.video_item_auther_icon);
        mIvFocus = findViewById(R.id.video_item_add_focus);
        mTvNickName = findViewById(R.id.video_item_nickname);
        mTvDesc = findViewById(R.id.video_item_description);
        mTvMusicTitle = findViewById(R.id.video_music_title);
        mBack.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mImFavorIcon.setOnClickListener(this);
        mIvFocus.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvCommentIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                deleteVideo();
                break;
            case R.id.transfer_icon:
                initShareDialog();
                mShareDialog.show();
                break;
            case R.id.favor_icon:
                doFavor();
                break;
            case R.id.comment_icon:
                showCommentDialog();
                break;
            case R.id.video_item_add_focus:
                // The follow icon is hidden before the request is sent and shown again if the
                // request fails.
                mIvFocus.setVisibility(View.INVISIBLE);
                doFollow();
                break;
        }
    }

    /**
     * Reads both extras and fills the overlay. The whole body sits in one try block, so an
     * exception at any step prints its trace and skips every step after it.
     */
    private void getData() {
        try {
            mUserVideo = (UserInfoRequest.UserWholeInfo.UserVideoPage.UserVideo) getIntent().getSerializableExtra("userVideo");
            mUserInfo = (UserInfoRequest.UserWholeInfo.UserInfo) getIntent().getSerializableExtra("userInfo");
            //判断是不是当前用户
            int mUserId = (int) SpUtils.get(App.getInstance(), "id", -1);
            // The stored "id" defaults to -1 when no user is saved, so no real uid matches and the
            // delete icon stays hidden.
            if (mUserInfo != null && mUserInfo.getUid() == mUserId) {
                mIvDelete.setVisibility(View.VISIBLE);
            }
            imageLoader.displayImage_round(this, mUserInfo.getAvatar(), mAvator);
            // The follow icon is hidden when the video is the viewer's own, or when the follow
            // flag is the string "1".
            if ((int) SpUtils.get(App.getInstance(), "id", -1) == mUserInfo.getUid() || mUserInfo.getFollow().equals("1")) {
                mIvFocus.setVisibility(View.INVISIBLE);
            }
            // A praise value of 0 means not liked. Any other value shows the liked heart.
            if (mUserVideo.getPraise() == 0) {
                mImFavorIcon.setImageResource(R.mipmap.icon_heart);
            } else {
                mImFavorIcon.setImageResource(R.mipmap.comment_loved);
            }
            // Starts fetching page mCurrentPage, which is still 1 here, so comments may already be
            // cached before the dialog is first opened.
            loadCurrentBeanComment(mUserVideo.getId());
            mTvFavorCount.setText(mUserVideo.getPraisenum() + "");
            mTvCommnetCount.setText(mUserVideo.getCommentNum() + "");
            mTvNickName.setText("@" + mUserVideo.getNickname() + "");
            if (TextUtils.isEmpty(mUserVideo.getDesc())) {
                mTvDesc.setVisibility(View.INVISIBLE);
            } else {
                mTvDesc.setText(mUserVideo.getDesc() + "");
            }
            // With no music title, the label is built from the author's nickname instead.
            if (TextUtils.isEmpty(mUserVideo.getMusic())) {
                mTvMusicTitle.setText("@" + mUserVideo.getNickname() + "的原声");
            } else {
                mTvMusicTitle.setText(mUserVideo.getMusic() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * mCommentDialog is set to null on every dismiss, so each open rebuilds the dialog and
     * refetches the first page, which replaces the list. The cached list is pushed in right away so
     * earlier results show before the fetch returns.
     */
    private void showCommentDialog() {
        if (mCommentDialog == null) {
            mCurrentPage = 1;
            loadCurrentBeanComment(mUserVideo.getId());
            initCommentDialog();
        }
        // The lookup works because initCommentDialog sets the inflated layout as the window
        // content before this line runs.
        RecyclerView commentRecyclerView = mCommentDialog.findViewById(R.id.window_comment_rv);
        if (commentRecyclerView != null && mCommentList != null) {
            ((VideoCommentAdapter) commentRecyclerView.getAdapter()).setData(mCommentList);
        }
        mCommentDialog.show();
    }

    private void initCommentDialog() {
        // Builds a full-width sheet at the bottom of the screen. It holds the comment list, a
        // total count, an input box, and cancel and commit buttons.
        mCommentDialog = new Dialog(this, R.style.dialog_bottom_full);
        mCommentDialog.setCanceledOnTouchOutside(true);
        mCommentDialog.setCancelable(true);
        Window window = mCommentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View commentContainerView = View.inflate(this, R.layout.fg_homepage_comment, null);

        //刷新
        mCommentRefreshLayout = commentContainerView.findViewById(R.id.window_comment_smartrefresh);
        // Load-more on this layout fetches further pages for this video id into the shared list.
        initRefresh(mCommentRefreshLayout, this, mUserVideo.getId());
        //设置评论列表
        RecyclerView commentRecyclerView = commentContainerView.findViewById(R.id.window_comment_rv);
        TextView commentTotalCountTv = commentContainerView.findViewById(R.id.window_comment_comment_total_count);
        // The total uses the video's comment count at build time. It only changes the next time
        // the dialog is rebuilt.
        commentTotalCountTv.setText(String.format(getString(R.string.window_comment_total_count), mUserVideo.getCommentNum() + ""));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        commentRecyclerView.setLayoutManager(manager);
        // A new adapter is made on each build and seeded with whatever mCommentList holds right
        // now.
        mVideoCommentAdapter = new VideoCommentAdapter();
        mVideoCommentAdapter.setData(mCommentList);
        commentRecyclerView.setAdapter(mVideoCommentAdapter);
        commentContainerView.findViewById(R.id.fg_comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentDialog != null && mCommentDialog.isShowing()) {
                    mCommentDialog.dismiss();
                    mCommentDialog = null;
                }
            }
        });
        commentContainerView.findViewById(R.id.fg_comment_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText commentInput = commentContainerView.findViewById(R.id.fg_comment_content);
                String comment = commentInput.getText().toString();
                // Empty input only shows a toast. The dialog stays open so the user can type.
                if (TextUtils.isEmpty(comment)) {
                    ToastUtil.showToast_L(PlayVideoActivity.this, getString(R.string.fg_homepage_comment_input_empty));
                } else {
                    // The counter on the video and the overlay text go up before the request is
                    // sent. doCommitComment ignores the reply, so the count stays raised whatever
                    // the server answers.
                    int count = mUserVideo.getCommentNum() + 1;
                    mUserVideo.setCommentNum(count);
                    mTvCommnetCount.setText(count + "");
                    mVideoCommentAdapter.notifyDataSetChanged();
                    doCommitComment(mUserVideo.getId(), comment);
                    mCommentDialog.dismiss();
                    mCommentDialog = null;
                }

            }
        });

        // The sheet spans the full width and takes only the height of its content.
        window.setContentView(commentContainerView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mCommentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This clears the field on every kind of close, including a back press or a tap
                // outside, and not only the buttons.
                mCommentDialog = null;
            }
        });
    }

    public void initRefresh(SmartRefreshLayout refreshLayout, Context context, final int videoId) {
        // Pull-down refresh is disabled, so only the footer's load-more triggers fetches. The drag
        // rate of 0.3 moves the header about a third of the finger's travel.
        refreshLayout.setDragRate(0.3f);//显示下拉高度/手指真实下拉高度=阻尼效果
        refreshLayout.setHeaderHeight(60);//下拉刷新头部高度
        refreshLayout.setFooterHeight(60);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            mCurrentPage++;
            // mPageCount caps how many pages are fetched, not the page size. Pages 2 to 10 are
            // requested, and from the 10th pull on (mCurrentPage 11 and up) the footer just closes
            // with no request. Reopening the dialog starts again from page 1.
            if (mCurrentPage > mPageCount) {
                refreshLayout.finishLoadMore();
                return;
            }
            // The thread reads mCurrentPage when it builds its parameters, so it asks for the page
            // number as it stands at that moment.
            loadCurrentBeanComment(videoId);
        });
    }

    /**
     * Toggles the like locally, then tells the server, sending state "1" to like and "2" to
     * unlike. For example, praisenum 5 with praise 0 shows the liked icon and 6, and sends "1".
     * Unliking a count of 0 is clamped so it stays at 0.
     */
    private void doFavor() {
        if (mUserVideo.getPraise() == 0) {
            mImFavorIcon.setImageResource(R.mipmap.icon_heart_loved);
            mUserVideo.setPraise(1);
            int favarNum = mUserVideo.getPraisenum() + 1;
            mUserVideo.setPraisenum(favarNum);
            mTvFavorCount.setText(mUserVideo.getPraisenum() + "");
            doPraise(mUserVideo.getId() + "", "1");
        } else {
            mImFavorIcon.setImageResource(R.mipmap.icon_heart);
            int favarNum = mUserVideo.getPraisenum() - 1;
            if (favarNum < 0) {
                favarNum = 0;
            }
            mUserVideo.setPraisenum(favarNum);
            mTvFavorCount.setText(mUserVideo.getPraisenum() + "");
            mUserVideo.setPraise(0);
            doPraise(mUserVideo.getId() + "", "2");
        }
    }

    /**
     * Posts uid, works_id and state on a new thread. Both callbacks are empty, so the local toggle
     * in doFavor stands whatever the reply. The uid is -1 when none is stored.
     */
    private void doPraise(final String videoID, final String zan_cancleZan) {
        final String url = "https://api.video.example" + Constant.POST_MOVIES_PARISE;
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int uid = (int) SpUtils.get(PlayVideoActivity.this, "id", -1);
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("works_id", videoID));
                params.add(new RequestParams("state", zan_cancleZan));
                OkHttpUtils.doPost(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }
                });
            }
        }.start();
    }

    /**
     * GETs one page of comments with the video id, the viewer's id and mCurrentPage. A reply whose
     * code is 1 is handed to mHandler as MSG_LOAD_COMMENT_SUCCESS with the parsed page in obj. Any
     * other reply sends MSG_LOAD_COMMENT_FAIL. Parse errors are only printed.
     */
    private void loadCurrentBeanComment(final int vid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", vid + ""));
                int uid = (int) SpUtils.get(PlayVideoActivity.this, "id", -1);
                params.add(new RequestParams("user_id", uid + ""));
                params.add(new RequestParams("page", mCurrentPage + ""));
                OkHttpUtils.doGet("https://api.video.example/api/moves/comment", params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept in result for both the log
                        // line and the parse.
                        final String result = response.body().string();
                        Log.i("testtest", "onResponse:" + result);
                        try {
                            Gson gson = new Gson();
                            final ViewoCommentPage viewoCommentPage = gson.fromJson(result, ViewoCommentPage.class);
                            if (viewoCommentPage != null && viewoCommentPage.getCode() == 1) {
                                if (mHandler != null) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = MSG_LOAD_COMMENT_SUCCESS;
                                    message.arg1 = vid;
                                    message.obj = viewoCommentPage;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                mHandler.sendEmptyMessage(MSG_LOAD_COMMENT_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    private void initPlayer() {
        // The player renders in portrait and keeps the video's aspect ratio. It caches up to 5
        // items under "txcache" on external storage, and starts and loops the video on its own.
        mTXVodPlayer = new TXVodPlayer(this);
        mTXVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mTXVodPlayer.setVodListener(this);

        TXVodPlayConfig config = new TXVodPlayConfig();
        config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        config.setMaxCacheItems(5);
        mTXVodPlayer.setConfig(config);

        mTXVodPlayer.setAutoPlay(true);
        mTXVodPlayer.setLoop(true);
        mTXVodPlayer.setPlayerView(mVideoView);
        // With no "userVideo" extra nothing is played, though the view is still attached.
        if (mUserVideo != null) {
            mTXVodPlayer.startPlay(mUserVideo.getVideo());
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {

    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    /**
     * Posts uid and v_id to delete the video. Any HTTP response, whatever its body, is treated as
     * success and posts MSG_DELETE_SUCCESS. Only a transport failure posts MSG_DELETE_FAIL.
     */
    private void deleteVideo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> requestParams = new ArrayList<>();
                int uid = (int) SpUtils.get(App.getInstance(), "id", -1);
                requestParams.add(new RequestParams("uid", uid + ""));
                requestParams.add(new RequestParams("v_id", mUserVideo.getId() + ""));
                OkHttpUtils.doPost("https://api.video.example" + Constant.POST_DELETE_VIDEO, requestParams, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_DELETE_SUCCESS;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Inner, not static, so rows can use the activity's image loader, its resources and its stored
     * user id.
     */
    public class VideoCommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {
        private ArrayList<ViewoCommentPage.ListBean.DataBean> mData;

        public VideoCommentAdapter() {
            mData = new ArrayList<>();
        }

        /**
         * Copies the given items into its own list and redraws. Null clears the list. Because the
         * list is a copy, callers must call this again after mCommentList changes.
         */
        public void setData(List<ViewoCommentPage.ListBean.DataBean> data) {
            if (data == null) {
                mData.clear();
            } else {
                mData.clear();
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with no parent, so full-width, wrap-height layout params are set by hand
            // before the holder is made.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fg_comment_window_item, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            CommentViewHolder holder = new CommentViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder commentViewHolder, int i) {
            ViewoCommentPage.ListBean.DataBean commentDataBean = mData.get(i);
            commentViewHolder.mTvCommentAuther.setText(commentDataBean.getNickname());
            imageLoader.displayImage(PlayVideoActivity.this, commentDataBean.getAvatar(), commentViewHolder.mIconHeader);
            commentViewHolder.mTvLoveCommentCount.setText(commentDataBean.getFabulous_num() + "");
            // is_fabulous 1 means this viewer liked the comment. Unliking sets it to 2, not 0, and
            // anything other than 1 shows the plain heart.
            if (commentDataBean.getIs_fabulous() == 1) {
                commentViewHolder.mIVLoveIcon.setImageResource(R.mipmap.comment_loved);
            } else {
                commentViewHolder.mIVLoveIcon.setImageResource(R.mipmap.icon_heart);
            }
            // The list holds the same DataBean objects as mCommentList, since addAll copies
            // references. The flip made here is therefore seen in both lists. As an example, a
            // liked comment with a count of 0 unlikes to max(0, -1) = 0.
            commentViewHolder.mIVLoveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentDataBean.getIs_fabulous() == 1) {
                        commentDataBean.setIs_fabulous(2);
                        commentDataBean.setFabulous_num(commentDataBean.getFabulous_num() - 1 < 0 ? 0 : commentDataBean.getFabulous_num() - 1);
                        commentViewHolder.mIVLoveIcon.setImageResource(R.mipmap.icon_heart);
                        fabulousComment(commentDataBean);
                    } else {
                        commentDataBean.setIs_fabulous(1);
                        commentViewHolder.mIVLoveIcon.setImageResource(R.mipmap.comment_loved);
                        commentDataBean.setFabulous_num(commentDataBean.getFabulous_num() + 1);
                        fabulousComment(commentDataBean);
                    }
                    // A full redraw is needed so the count text picks up the new fabulous_num.
                    notifyDataSetChanged();
                }
            });
            // Content is run through Utils.unicode2Emoji, the counterpart of the emoji2Unicode
            // step applied when a comment is posted.
            String encodeStr = Utils.unicode2Emoji(commentDataBean.getContent());
            String showContent = encodeStr + "   " + commentDataBean.getDates();
            SpannableStringBuilder commentText = new SpannableStringBuilder(showContent);
            ForegroundColorSpan commentSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));
            ForegroundColorSpan timeSpan = new ForegroundColorSpan(getResources().getColor(R.color.fg_video_comment_time));
            // The spans split at encodeStr.length(). For content "hi", [0,2) is white at 12sp, and
            // [2,end) is the time color at 11sp, which covers the three spaces and the date.
            commentText.setSpan(commentSpan, 0, encodeStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setSpan(timeSpan, encodeStr.length(), showContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan commentSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12));
            AbsoluteSizeSpan timeSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_11));
            commentText.setSpan(commentSizeSpan, 0, encodeStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setSpan(timeSizeSpan, encodeStr.length(), showContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            commentViewHolder.mTvCommentContent.setText(commentText);
        }

        /**
         * Posts the viewer's id (default 0), the comment author's uid and the comment id. The same
         * request is sent for like and unlike, with no state parameter. The reply is ignored.
         */
        private void fabulousComment(final ViewoCommentPage.ListBean.DataBean data) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    List<RequestParams> params = new ArrayList<>();
                    int userId = (int) SpUtils.get(PlayVideoActivity.this, "id", 0);
                    params.add(new RequestParams("uid", userId + ""));
                    params.add(new RequestParams("tuser_id", data.getUid() + ""));
                    params.add(new RequestParams("c_id", data.getId() + ""));
                    OkHttpUtils.doPost("https://api.video.example" + Constant.POST_FABULOUS, params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                        }
                    });
                }
            }.start();
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * The item's root view is cast to LinearLayout, so the row layout's root must be one.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mIconHeader;
        public TextView mTvCommentAuther;
        public TextView mTvCommentContent;
        public RelativeLayout mRvCommentContainer;
        public LinearLayout mContainer;
        public ImageView mIVLoveIcon;
        public TextView mTvLoveCommentCount;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView;
            mIconHeader = itemView.findViewById(R.id.window_comment_item_user_icon);
            mTvCommentAuther = itemView.findViewById(R.id.window_comment_item_user_name);
            mRvCommentContainer = itemView.findViewById(R.id.window_comment_item_text_container);
            mTvCommentContent = itemView.findViewById(R.id.window_comment_item_comment_content);
            mIVLoveIcon = itemView.findViewById(R.id.window_comment_item_comment_loved_icon);
            mTvLoveCommentCount = itemView.findViewById(R.id.window_comment_item_comment_loved_count);
        }
    }

    /**
     * Pushes data into the open dialog's adapter. When no dialog exists, pages only build up in
     * mCommentList until showCommentDialog pushes them.
     */
    private void notifyCommentData(ArrayList<ViewoCommentPage.ListBean.DataBean> data) {
        if (mCommentDialog != null) {
            RecyclerView commentRV = mCommentDialog.findViewById(R.id.window_comment_rv);
            if (commentRV != null && data != null) {
                VideoCommentAdapter adapter = (VideoCommentAdapter) commentRV.getAdapter();
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the telephony registration
     * does not keep a destroyed activity alive. A cleared reference makes the callback return at
     * once.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<PlayVideoActivity> mWefActivity;

        public TXPhoneStateListener(PlayVideoActivity activity) {
            mWefActivity = new WeakReference<PlayVideoActivity>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            PlayVideoActivity activity = mWefActivity.get();
            if (activity == null) return;
            // Playback pauses when a call rings or is answered. Nothing here resumes it when the
            // call ends.
            if ((state == TelephonyManager.CALL_STATE_RINGING) || (state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                activity.pausePlay();
            }
        }
    }


    /**
     * Builds a new bottom sheet each time, with three actions: share to a chat, share to the
     * timeline, and save to the gallery.
     */
    private void initShareDialog() {
        mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.home_share_layout, null);
        ImageView shareFriendsIv = view.findViewById(R.id.iv_share_friends);
        shareFriendsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFriends();
            }
        });

        ImageView shareCircleIv = view.findViewById(R.id.iv_share_circle);
        shareCircleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToCycle();
            }
        });

        ImageView saveIv = view.findViewById(R.id.iv_save);
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });

        window.setContentView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Posts the viewer's id (default 0) and the author's uid as the user to follow.
     */
    private void doFollow() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int uid = (int) SpUtils.get(PlayVideoActivity.this, "id", 0);
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("id", mUserInfo.getUid() + ""));
                OkHttpUtils.doPost("https://api.video.example" + Constant.POST_USER_FOLLOW_NEW, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks run off the main thread, so the view change is posted
                        // to the UI thread.
                        runOnUiThread(() -> mIvFocus.setVisibility(View.VISIBLE));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a reply with code 1 counts as success. The followed user's uid rides
                        // along boxed in obj and is unboxed by the handler.
                        if (!OkHttpUtils.isSuccess(response.body().string())) {
                            // Passing null reuses the failure path, so a rejected follow shows the
                            // icon again just as a network error does.
                            onFailure(call, null);
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = MSG_DO_FOLLOW_SUCCESS;
                        message.obj = mUserInfo.getUid();
                        mHandler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    private void pausePlay() {
        mTXVodPlayer.pause();
    }

    /**
     * Reuses an existing listener and subscribes it to call-state changes only. onDestroy
     * unsubscribes this same instance with LISTEN_NONE.
     */
    private void initPhoneListener() {
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(this);
        }

        //获取系统服务
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTXVodPlayer.stopPlay(false);
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Shares a web page to a chat through App.WXAPI. The URL carries fileId, the viewer's stored
     * nickname, the music label and, when present, the description, all appended as plain text.
     * For example, file id 42 by viewer "amy" yields "...?fileId=42&name=amy&music=..." followed
     * by the label.
     */
    private void shareToFriends() {
        String shareTitle = (String) SpUtils.get(App.getInstance(), "sharetitle", "");
        String currentNickName = (String) SpUtils.get(App.getInstance(), "nickName", "");
        WXWebpageObject webpage = new WXWebpageObject();

        String shareUrl = "https://api.video.example" + Constant.POST_SHARE_VIDEO + "?fileId=" + mUserVideo.getFile_id() + "&name=" + currentNickName;
        if (TextUtils.isEmpty(mUserVideo.getMusic())) {
            shareUrl += "&music=@" + mUserVideo.getNickname() + "的原声";
        } else {
            shareUrl += "&music=" + mUserVideo.getMusic();
        }
        if (!TextUtils.isEmpty(mUserVideo.getDesc())) {
            shareUrl += "&desc=" + mUserVideo.getDesc();
        }
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title leads with the description when there is one. Otherwise it uses a fixed phrase
        // after the viewer's nickname.
        if (!TextUtils.isEmpty(mUserVideo.getDesc())) {
            msg.title = mUserVideo.getDesc() + "@" + currentNickName;
        } else {
            msg.title = "@" + currentNickName + "分享了一个视频";
        }
        msg.description = "简友，伴随你的每一刻";

        // The thumbnail is the app's own drawable, not a frame of the video.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.you_icon);
        msg.thumbData = ImageUtil.bmpToByteArray(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        App.WXAPI.sendReq(req);
        mShareDialog.dismiss();
    }

    /**
     * Shares a text object holding the video URL to the timeline scene, with the description as
     * its summary. The share dialog closes afterwards.
     */
    private void shareToCycle() {
        WXTextObject text = new WXTextObject();
        text.text = mUserVideo.getVideo();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = text;
        msg.description = mUserVideo.getDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        App.WXAPI.sendReq(req);
        mShareDialog.dismiss();
    }

    /**
     * Downloads the video into DCIM under a random UUID file name, then registers it with
     * MediaStore so gallery apps can list it. Both outcomes reach the user as toasts through
     * mHandler.
     */
    private void saveVideo() {
        if (TextUtils.isEmpty(mVideoOutputPath)) {
            try {
                final File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + Utils.getUUID() + ".mp4");
                FileUtil.downLoad(mUserVideo.getVideo(), newFile.getPath(), new IDownloadListener() {
                    @Override
                    public void success() {
                        // The path is recorded only on success, so after a failed download a later
                        // tap tries again.
                        mVideoOutputPath = newFile.getAbsolutePath();
                        // file.length() is read after the download has finished, so SIZE matches
                        // the saved file.
                        ContentValues values = initCommonContentValues(newFile);
                        Long dateTaken = System.currentTimeMillis();
                        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
                        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void failed() {
                        mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_FAIL);
                    }
                });
                mShareDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Trims the text, turns emoji-java aliases such as ":smile:" into emoji characters, then
     * encodes them with Utils.emoji2Unicode before posting. review_id is sent empty. Both
     * callbacks are empty, so the reply is ignored.
     */
    private void doCommitComment(final int vid, final String comment) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int userId = (int) SpUtils.get(PlayVideoActivity.this, "id", 0);
                params.add(new RequestParams("uid", userId + ""));
                params.add(new RequestParams("works_id", vid + ""));
                String encodeUnicode = Utils.emoji2Unicode(EmojiParser.parseToUnicode(comment.trim()));
                params.add(new RequestParams("content", encodeUnicode));
                params.add(new RequestParams("review_id", ""));
                OkHttpUtils.doPost(StringUtil.submitVideoComment, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }
                });
            }
        }.start();

    }

    /**
     * Fields common to every MediaStore insert for a saved video.
     */
    private ContentValues initCommonContentValues(File file) {
        ContentValues values = new ContentValues();
        final long nowTime = System.currentTimeMillis();
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, nowTime);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, nowTime);
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }

    /**
     * Each code selects one branch in mHandler. The values 100 to 106 are distinct, so the
     * branches never collide.
     */
    private final int MSG_DELETE_SUCCESS = 100;
    private final int MSG_DELETE_FAIL = 101;
    private final int MSG_DO_FOLLOW_SUCCESS = 102;
    private final int MSG_LOAD_COMMENT_SUCCESS = 103;
    private final int MSG_VIDEO_DOWNLOAD_SUCCESS = 104;
    private final int MSG_VIDEO_DOWNLOAD_FAIL = 105;
    private final int MSG_LOAD_COMMENT_FAIL = 106;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DELETE_SUCCESS:
                    // The event is posted before finish so other listeners learn the video is
                    // gone.
                    EventBus.getDefault().post(new DeleteVideoEvent());
                    finish();
                    break;
                case MSG_DELETE_FAIL:
                    Toast.makeText(PlayVideoActivity.this, "删除视频失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DO_FOLLOW_SUCCESS:
                    // doFollow boxed the followed uid into obj, and the cast unboxes it back to an
                    // int.
                    int publicUid = (int) msg.obj;
                    FocusChangedEvent event = new FocusChangedEvent(1);
                    event.setPublicUid(publicUid);
                    EventBus.getDefault().post(event);
                    break;
                case MSG_LOAD_COMMENT_SUCCESS:
                    // Both refresh states are closed, since a pull of either kind may be waiting
                    // on this reply.
                    if (mCommentRefreshLayout != null) {
                        mCommentRefreshLayout.finishRefresh();
                        mCommentRefreshLayout.finishLoadMore();
                    }
                    ViewoCommentPage commentPage = (ViewoCommentPage) msg.obj;
                    // Page 1 replaces the list and later pages append. For example, page 1 with 10
                    // rows then page 2 with 8 leaves 18 rows.
                    if (mCurrentPage == 1) {
                        mCommentList.clear();
                    }
                    mCommentList.addAll(commentPage.getList().getData());
                    notifyCommentData(mCommentList);
                    break;
                case MSG_VIDEO_DOWNLOAD_SUCCESS:
                    Toast.makeText(PlayVideoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_VIDEO_DOWNLOAD_FAIL:
                    Toast.makeText(PlayVideoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOAD_COMMENT_FAIL:
                    // On a failed load, mCurrentPage still keeps the number it was bumped to.
                    if (mCommentRefreshLayout != null) {
                        mCommentRefreshLayout.finishRefresh();
                        mCommentRefreshLayout.finishLoadMore();
                    }
                    break;
            }
        }
    };
}
