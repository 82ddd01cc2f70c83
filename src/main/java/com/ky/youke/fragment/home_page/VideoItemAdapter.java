/*
 * Feeds a RecyclerView with video rows that arrive page by page, and connects each row's follow,
 * like, share, comment and avatar buttons to network requests and dialogs. Each request runs on a
 * new thread through OkHttpUtils. Results come back as Messages to DataHandler, which runs on the
 * Looper of the thread that built the adapter and updates the shared state there. That state is
 * the comment page cache keyed by video id, the single comment dialog with its refresh layout, and
 * the follow flags on loaded rows. Opening the comment dialog fetches page 1, which replaces the
 * cache, and load-more fetches the page after the last cached one. The share sheet is rebuilt on
 * every share click, and its save action downloads the video into DCIM and registers it with
 * MediaStore.
 */
package com.ky.youke.fragment.home_page;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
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
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ky.youke.R;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.app.App;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.event.FocusChangedEvent;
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
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 串联推荐界面 视频列表数据
 * 适配器
 */
public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.MyViewHolder> {
    /**
     * Comment message codes handled by DataHandler. Code 1 appends a page fetched by load-more.
     * Code 2 starts or replaces the cache with page 1 and updates the total. Code 3 only ends the
     * load-more animation.
     */
    public static final int MESSAGE_COMMENT_OBTAINED = 1;
    public static final int MESSAGE_COMMENT_OBTAINED_REFRESH = 2;
    public static final int MESSAGE_COMMENT_OBTAINED_FAIL = 3;

    /**
     * These codes are handled in the same switch as the comment codes, so every value must differ
     * from all the others there.
     */
    public static final int MSG_VIDEO_DOWNLOAD_SUCCESS = 100;
    public static final int MSG_VIDEO_DOWNLOAD_FAIL = 101;
    public static final int MSG_DO_PRISE_SUCCESS = 103;
    public static final int MSG_DO_FOLLOW_SUCCESS = 104;

    /**
     * Built in the constructor as a DataHandler. Every Message sent from a request callback is
     * therefore handled on the Looper of the thread that created the adapter, and the view changes
     * in handleMessage depend on that thread being the UI thread.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Holds every page passed to setData, including null ones. Rows are drawn only from
     * mVideoItemList.
     */
    private ArrayList<VideoPage> mVideoPageList = new ArrayList<>();
    /**
     * The flat list of rows. Adapter positions index straight into it.
     */
    private ArrayList<VideoPage.ListBean.DataBean> mVideoItemList = new ArrayList<>();
    /**
     * Only one comment dialog exists at a time. The field is null whenever no dialog is showing,
     * because the cancel button, the commit button and the dismiss listener all reset it, and a
     * comment tap builds a new dialog when it finds null.
     */
    private Dialog mCommentDialog;
    /**
     * Replaced by initShareDialog on every share click. The share and save actions dismiss
     * whichever sheet is current.
     */
    private Dialog mShareDialog;

    //收集key videoId . 每个评论都是以页数为单位进行请求的。共有几页
    private ArrayMap<Integer, ArrayList<ViewoCommentPage.ListBean>> mVideoCommentMap = new ArrayMap<>();
    /**
     * Set to the saved file after a successful download, and cleared whenever a new share sheet is
     * built. saveVideo does nothing while it holds a path.
     */
    private String mVideoOutputPath;

    /**
     * One loader is shared by the video rows and the comment rows.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();
    //dialog 视频评论 下拉刷新控件
    private SmartRefreshLayout mCommentRefreshLayout;
    /**
     * The adapter of the latest comment dialog. Comment results reach the list through the
     * RecyclerView's adapter, not through this field.
     */
    private VideoCommentAdapter mVideoCommentAdapter;

    /**
     * Written into each bound row's view under video_type_tag.
     */
    private int type=0;

    /**
     * Creates the Handler here with the no-argument constructor, so the adapter must be built on a
     * thread that has a Looper.
     */
    public VideoItemAdapter(Context context) {
        this.mContext = context;
        mHandler = new DataHandler();
    }

    /**
     * Appends one page. The page object is kept even when it is null, but its rows are added only
     * when the page, its list and its data are all present, and then every row is redrawn.
     * Example: two calls with 10 and 8 rows give 18 rows, and the second page sits at positions 10
     * to 17.
     */
    public void setData(VideoPage videoPages) {
        this.mVideoPageList.add(videoPages);
        if (videoPages != null && videoPages.getList() != null && videoPages.getList().getData() != null) {
            Log.i("testtest", "VideoPage list:"+videoPages.getList().getData().size());
            mVideoItemList.addAll(videoPages.getList().getData());
        }
        notifyDataChange();
    }

    /**
     * Drops all pages and rows before a fresh load. The comment cache and any open dialogs are
     * left as they are.
     */
    public void refreshData(){
        mVideoPageList.clear();
        mVideoItemList.clear();
        notifyDataChange();
    }

    /**
     * Affects only rows bound after this call, because the type is read during binding.
     */
    public void setVideoType(int type){
        this.type=type;
    }

    /**
     * Returns null for positions at or past the end. A negative position goes to ArrayList.get,
     * which throws. getItem below behaves the same way.
     */
    public VideoPage.ListBean.DataBean getDataBean(int position) {

        if (position >= getItemCount()) {
            return null;
        }
        VideoPage.ListBean.DataBean dataBean = mVideoItemList.get(position);
        return dataBean;
    }

    /**
     * Inflates against the parent with attachToRoot false. The RecyclerView then adds the view
     * itself, and the layout's own size params are kept.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        log("onCreateViewHolder:");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fg_homepage_videoitem, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    /**
     * Fills one holder from the bean at position and installs new click listeners on every bind.
     * Because holders are reused, each listener captures this bind's bean, position and holder, so
     * a tap always acts on the row shown last.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        Context context = holder.mvideoView.getContext();
        final VideoPage.ListBean.DataBean bean = mVideoItemList.get(position);
        holder.mTvNickName.setText("@" + bean.getNickname());
        if (TextUtils.isEmpty(bean.getDesc())) {
            holder.mTvDetail.setText("");
        } else {
            holder.mTvDetail.setText(bean.getDesc());
        }

        // Counts go through formatNum with hasWan true. Example: 999 shows as "999", and 1000 or
        // more shows as "999+".
        holder.mTvCommentCount.setText("" + formatNum("" + bean.getCommentnum(), true));
        if (TextUtils.isEmpty(bean.getMusic_name())) {
            holder.mTvMusicName.setText("@" + bean.getNickname() + "的原声");
        } else {
            holder.mMusicContainer.setVisibility(View.VISIBLE);
            holder.mTvMusicName.setText(bean.getMusic_name());
        }
        // The selected state is what a TextView needs to scroll a marquee, if its layout sets one.
        holder.mTvMusicName.setSelected(true);

        holder.mTvFavoutCount.setText("" + formatNum("" + bean.getPraisenum(), true));
        // Position and tags are rewritten on every bind because the holder may last have shown
        // another row. The tags let code that holds only the item view read the row index, the
        // video address and the current type.
        holder.position = position;
        holder.mItemView.setTag(position);
        holder.mItemView.setTag(R.id.video_address_tag, bean.getVideo());
        holder.mItemView.setTag(R.id.video_type_tag, type);

        // The logged-in user id stored in preferences. It is -1 when absent, which matches no
        // uploader, so the follow icon can still appear.
        final int uid = (int) SpUtils.get(App.getInstance(), "id", -1);
        // The follow icon is shown only when is_follow is 2 and the uploader is not the current
        // user. A successful follow sets is_follow to 1, which hides it on the next bind.
        if (bean.getIs_follow() == 2) {
            if (bean.getUid() != uid) {
                holder.mIvAddFocus.setVisibility(View.VISIBLE);
            } else {
                holder.mIvAddFocus.setVisibility(View.GONE);
            }
        } else {
            holder.mIvAddFocus.setVisibility(View.GONE);
        }
        holder.mIvAddFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden right away, before the request returns. A failure binds the row again,
                // which shows it.
                holder.mIvAddFocus.setVisibility(View.GONE);
                doFollow((int) bean.getUid(), position);
            }
        });

        // A praises value of 1 means the current user already likes this video.
        if (bean.getPraises() == 1) {
            holder.mIvFavor.setImageResource(R.mipmap.icon_heart_loved);
        } else {
            holder.mIvFavor.setImageResource(R.mipmap.icon_heart);
        }
        holder.mIvFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update is optimistic: the bean, icon and count change first, then doPraise
                // sends state "1" for like or "2" for unlike. The count written here skips
                // formatNum, so 1000 likes briefly shows "1000" until the next bind turns it into
                // "999+".
                if (bean.getPraises() != 1) {
                    holder.mIvFavor.setImageResource(R.mipmap.icon_heart_loved);
                    bean.setPraises(1);
                    int num = bean.getPraisenum();
                    bean.setPraisenum(num + 1);
                    holder.mTvFavoutCount.setText("" + bean.getPraisenum());
                    doPraise("" + bean.getUid(), "" + bean.getId(), "1");
                } else {
                    holder.mIvFavor.setImageResource(R.mipmap.icon_heart);
                    // Floors the count at zero, so a stale count of 0 never shows -1 after an
                    // unlike.
                    int praisenum = bean.getPraisenum() - 1;
                    if (praisenum < 0) {
                        praisenum = 0;
                    }
                    bean.setPraisenum(praisenum);
                    holder.mTvFavoutCount.setText("" + bean.getPraisenum());
                    bean.setPraises(0);
                    doPraise("" + bean.getUid(), "" + bean.getId(), "2");
                }
            }
        });
        //转发
        holder.mIvTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new sheet bound to this row's bean before showing it, so the friend,
                // timeline and save actions use the tapped video.
                initShareDialog(bean);
                mShareDialog.show();
            }
        });

        //评论
        holder.mIvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a dialog only when none exists. Page 1 is requested first, but its reply
                // arrives later through MESSAGE_COMMENT_OBTAINED_REFRESH, so this tap first shows
                // whatever pages are already cached.
                if (mCommentDialog == null) {
                    loadCurrentBeanComment(bean.getId());
                    // The callback rewrites this holder's comment count once a comment is
                    // submitted, after initCommentDialog has raised commentnum.
                    initCommentDialog(bean, new OnCommentCallBack() {
                        @Override
                        public void doCommentCallback() {
                            holder.mTvCommentCount.setText("" + formatNum("" + bean.getCommentnum(), true));
                        }
                    });
                }
                // Joins the data of every cached page for this video into one list for the comment
                // adapter. With nothing cached, the dialog keeps the list that initCommentDialog
                // set.
                RecyclerView recyclerView = mCommentDialog.findViewById(R.id.window_comment_rv);
                ArrayList<ViewoCommentPage.ListBean> listBeans = mVideoCommentMap.get(bean.getId());
                if (recyclerView != null && listBeans != null) {
                    VideoCommentAdapter adapter = (VideoCommentAdapter) recyclerView.getAdapter();
                    ArrayList<ViewoCommentPage.ListBean.DataBean> dataList = new ArrayList<>();
                    for (ViewoCommentPage.ListBean viewoCommentPage : listBeans) {
                        dataList.addAll(viewoCommentPage.getData());
                    }
                    adapter.setData(dataList);
                }
                mCommentDialog.show();
            }
        });


        //设置视频缩略图的显示
        imageLoader.displayImage(context,bean.getCover(),holder.mIvthumb);

        Uri uri = null;
        try {
            uri = Uri.parse(bean.getVideo());
            if (uri != null && uri.getScheme() != "http") {
                uri.getScheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws the avatar as a round image. Tapping it opens the uploader's detail screen with
        // their id in the "uid" extra.
        imageLoader.displayImage_round(context, bean.getAvatar(), holder.mIvHeaderIcon);
        holder.mIvHeaderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserDetailActivity.class);
                intent.putExtra("uid", bean.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The row count is the size of the flat item list. The null check keeps it at 0 if the list is
     * ever absent.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (mVideoItemList != null) {
            count = mVideoItemList.size();
        }
        return count;
    }

    public VideoPage.ListBean.DataBean getItem(int position) {
        if (position >= getItemCount()) {
            return null;
        }
        return mVideoItemList.get(position);
    }

    /**
     * 关注
     *
     * @param followId
     * @param position
     */
    private void doFollow(final int followId, final int position) {
        // Runs the follow request on a new thread with the current uid (0 when absent) and the
        // followed id. On success it sends MSG_DO_FOLLOW_SUCCESS carrying followId. Any failure
        // rebinds the row at the position captured when the icon was tapped.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int uid = (int) SpUtils.get(mContext, "id", 0);
                params.add(new RequestParams("uid", "" + uid));
                params.add(new RequestParams("id", "" + followId));
                OkHttpUtils.doPost("https://api.example" + Constant.POST_USER_FOLLOW_NEW, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("Follow onFailure");
                        // Binding the row again shows the follow icon once more.
                        mHandler.post(() -> notifyItemChanged(position));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a reply with code 1 counts as success.
                        if (!OkHttpUtils.isSuccess(response.body().string())) {
                            // A reply that is not a success takes the same path as a network
                            // error, with a null exception, so the row is rebound and the icon
                            // returns.
                            onFailure(call, null);
                            return;
                        }
                        // followId is boxed into an Integer for Message.obj, and DataHandler
                        // unboxes it with an int cast.
                        Message message = Message.obtain();
                        message.what = MSG_DO_FOLLOW_SUCCESS;
                        message.obj = followId;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * 设置当前推荐列表uid 关注的状态，
     *
     * @param currentUid
     */
    private void setCUrrentUidFollow(int currentUid) {
        // Marks every loaded row from this uploader as followed, not only the one tapped, since
        // one uploader can have several videos in the feed. Rows show the change the next time
        // they are bound, because the icon appears only when is_follow is 2.
        if (mVideoItemList != null) {
            for (VideoPage.ListBean.DataBean dataBean : mVideoItemList) {
                if (dataBean.getUid() == currentUid) {
                    dataBean.setIs_follow(1);
                }
            }
        }

    }


    /**
     * Every log line is written under this class's simple name as the tag.
     */
    private void log(String msg) {
        Log.d(VideoItemAdapter.class.getSimpleName(), msg);
    }

    private void loadMoreCurrentBeanComment(final int videoId) {
        // Runs on a new thread. On success it sends MESSAGE_COMMENT_OBTAINED with the video id in
        // arg1 and the parsed page in obj, so DataHandler appends the page. Every failure path,
        // including the end of the pages, sends MESSAGE_COMMENT_OBTAINED_FAIL, which only stops
        // the footer animation.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", "" + videoId));
                ArrayList<ViewoCommentPage.ListBean> videoCurrentComment = mVideoCommentMap.get(videoId);

                // The next page is one past the last cached page's current_page, or 0 when nothing
                // is cached. Example: a last cached page 2 of 3 requests page 3. A last cached
                // page 3 of 3 gives 4, which is past last_page, so no request is made. With
                // nothing cached, lastPage stays 0 and the check is skipped.
                int currentPage = 0;
                int lastPage = 0;
                if (videoCurrentComment != null && !videoCurrentComment.isEmpty()) {
                    currentPage = videoCurrentComment.get(videoCurrentComment.size() - 1).getCurrent_page() + 1;
                    lastPage = videoCurrentComment.get(videoCurrentComment.size() - 1).getLast_page();
                }
                if (lastPage > 0 && currentPage > lastPage) {
                    mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                    return;
                }
                // Sends the logged-in user id, or -1 when none is stored.
                int uid = (int) SpUtils.get(mContext, "id", -1);
                params.add(new RequestParams("user_id", "" + uid));
                params.add(new RequestParams("page", "" + currentPage));
                OkHttpUtils.doGet(StringUtil.getVideoCommentList, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        log("onResponse getComment in videoId:" + videoId + " json " + json);
                        try {
                            Gson gson = new Gson();
                            ViewoCommentPage viewoComment = gson.fromJson(json, ViewoCommentPage.class);
                            // Only code 1 is accepted. Gson returns null for an empty body, and
                            // that, like any other code, counts as failure.
                            if (viewoComment == null || viewoComment.getCode() != 1) {
                                mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                                return;
                            }
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MESSAGE_COMMENT_OBTAINED;
                                msg.arg1 = videoId;
                                msg.obj = viewoComment;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Redraws every row. setData and refreshData both use it, so appending a page also rebinds
     * rows that were already shown.
     */
    private void notifyDataChange() {
        notifyDataSetChanged();
    }

    /**
     * 以下按照财务的习惯
     * 超过1w 显示一位数 拖尾的0舍去。 不够1万 不变
     *
     * @param num
     * @return
     */
    public static String formatNum(String num, Boolean hasWan) {
        // With hasWan true only a cap applies: values of 1000 or more give "999+", and the rest
        // return num unchanged. With hasWan false, values below 10000 print as parsed. From 10000
        // up to 100000000 the value is divided by 10000 and gets the 万 suffix, and from 100000000
        // up it is divided by 100000000 and gets the 亿 suffix. At most one decimal is kept, cut
        // off rather than rounded.
        StringBuffer stringBuffer = new StringBuffer();
        // A null hasWan is treated as false, which means unit formatting.
        if (hasWan == null) {
            hasWan = false;
        }
        String wan = "万";
        String yi = "亿";
        int wanCount = 10000;
        int yiCount = 100000000;
        int maxCount = 1000;
        BigDecimal max = new BigDecimal("" + maxCount);
        BigDecimal wanNum = new BigDecimal("" + wanCount);
        BigDecimal yiNum = new BigDecimal("" + yiCount);
        // num must be a plain decimal number. Anything else makes the BigDecimal constructor throw
        // NumberFormatException, which this method does not catch.
        BigDecimal numValue = new BigDecimal(num);
        if (hasWan) {
            // BigDecimal.compareTo returns -1, 0 or 1, so this tests numValue >= 1000. Example:
            // "1000" gives "999+", and "999" gives "999".
            if (numValue.compareTo(max) == 0 || numValue.compareTo(max) == 1) {
                return "999+";
            } else {
                return num;
            }
        }
        int wanResult = numValue.compareTo(wanNum);
        int yiResult = numValue.compareTo(yiNum);
        String formatted = "";
        String unit = "";
        if (wanResult == -1) {//小于1w
            stringBuffer.append(numValue.toString());
        } else if (wanResult == 0 && wanResult == 1 || yiResult == -1) {//1万到1亿
            // Division by a power of ten always terminates, so divide without a scale cannot throw
            // here. Example: 15000 / 10000 = 1.5.
            BigDecimal data1 = numValue.divide(wanNum);
            formatted = data1.toString();
            unit = wan;
        } else if (yiResult == 0 || yiResult == 1) {//大于等于一亿
            BigDecimal data1 = numValue.divide(yiNum);
            formatted = data1.toString();
            unit = yi;
        }
        if (!"".equals(formatted)) {
            // Keeps only the first digit after the point, and drops the point when that digit is
            // 0. Examples: 15000 gives "1.5万", 12345 (1.2345) gives "1.2万", 10500 (1.05) gives
            // "1万", and 20000 (2) gives "2万" with no point at all.
            int index = formatted.indexOf(".");
            if (index == -1) {
                stringBuffer.append(formatted);
                stringBuffer.append(unit);
            } else {
                String subStr = formatted.substring(index + 1, index + 1 + 1);
                if (subStr.equals("0")) {
                    String str = formatted.substring(0, index + 1 - 1);
                    stringBuffer.append(str);
                    stringBuffer.append(unit);
                } else {
                    String str = formatted.substring(0, index + 1 + 1);
                    stringBuffer.append(str);
                    stringBuffer.append(unit);
                }
            }
        }
        if (stringBuffer.length() == 0) {
            return "0";
        }
        return stringBuffer.toString();
    }

    /**
     * Always requests page 1 and answers with MESSAGE_COMMENT_OBTAINED_REFRESH, which makes
     * DataHandler replace the video's cached pages. A network error sends the FAIL message. A JSON
     * error is only logged, so no message is sent at all.
     */
    private void loadCurrentBeanComment(final int videoId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                params.add(new RequestParams("id", "" + videoId));

                ArrayList<ViewoCommentPage.ListBean> videoCurrentComment = mVideoCommentMap.get(videoId);
                // Fixed at 1 whatever is cached. The cache read just above does not affect the
                // request.
                int currentPage = 1;
                int uid = (int) SpUtils.get(mContext, "id", -1);
                params.add(new RequestParams("user_id", "" + uid));
                params.add(new RequestParams("page", "" + currentPage));
                log("getVideoCommentSuccess  page:" + currentPage);
                OkHttpUtils.doGet(StringUtil.getVideoCommentList, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        log("onResponse getComment in videoId:" + videoId + " json " + json);
                        try {
                            Gson gson = new Gson();
                            ViewoCommentPage viewoComment = gson.fromJson(json, ViewoCommentPage.class);
                            if (viewoComment == null || viewoComment.getCode() != 1) {
                                mHandler.sendEmptyMessage(MESSAGE_COMMENT_OBTAINED_FAIL);
                                return;
                            }
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MESSAGE_COMMENT_OBTAINED_REFRESH;
                                msg.arg1 = videoId;
                                msg.obj = viewoComment;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("onResponse sorry json format exception");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 1：点赞   2：取消点赞
     *
     * @param publicUid
     * @param workId
     * @param zan_cancleZan
     */
    private void doPraise(String publicUid, final String workId, final String zan_cancleZan) {
        // The endpoint is built once, outside the worker thread.
        final String url = "https://api.example" + Constant.POST_MOVIES_PARISE;

        // Sends the current uid (-1 when absent), the work id and the state on a new thread. Both
        // callbacks only log, so the icon and count set by the click stay as they are whatever the
        // server replies.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                //用户id  在登录成功后 进行的保存
                int uid = (int) SpUtils.get(mContext, "id", -1);
                params.add(new RequestParams("uid", uid + ""));
                params.add(new RequestParams("works_id", workId));
                params.add(new RequestParams("state", zan_cancleZan));
                OkHttpUtils.doPost(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("doPraise onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("parise", "sss:" + response.toString());
                    }
                });
            }
        }.start();

    }

    /**
     * 点赞接口后返回值处理
     *
     * @param jsonResponse
     */
    private void parseDoprise(String jsonResponse) {
        // Reads the reply's code field, which optInt gives as 0 when absent, and does not act on
        // it.
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            int code = jsonObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doCommitComment(final int videoId, final String commentConent) {
        // Posts the comment from a new thread with the current uid (0 when absent), the video id
        // as works_id and an empty review_id.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RequestParams> params = new ArrayList<>();
                int uid = (int) SpUtils.get(mContext, "id", 0);
                log("current:uid:" + uid + " videoId:" + videoId);
                params.add(new RequestParams("uid", "" + uid));
                params.add(new RequestParams("works_id", "" + videoId));
                // The text is trimmed first. EmojiParser then turns emoji aliases into emoji
                // characters, and the result goes through Utils.emoji2Unicode before sending.
                // Comment rows pass received content back through Utils.unicode2Emoji.
                String emoji = Utils.emoji2Unicode(EmojiParser.parseToUnicode(commentConent.trim()));
                params.add(new RequestParams("content", emoji));
                params.add(new RequestParams("review_id", ""));
                OkHttpUtils.doPost(StringUtil.submitVideoComment, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        log("doComment: onFailure content:" + commentConent);
                    }

                    // Only logs the reply. The caller has already raised commentnum and closed the
                    // dialog before this runs.
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        log("doCommitComment onResponse response:" + commentConent + ";;response:" + response.body().toString());
                    }
                });
            }
        }.start();
    }

    /**
     * 构建分享布局
     *
     * @param dataBean
     */
    private void initShareDialog(final VideoPage.ListBean.DataBean dataBean) {
        // Built again on every share click so the button listeners use the clicked bean, and the
        // new sheet may save its video.
        mVideoOutputPath = null;
        // Uses the bottom full-width style, and can be closed with back or by touching outside.
        mShareDialog = new Dialog(mContext, R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window dialogWindow = mShareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//可以使窗口更接近底部
        dialogWindow.setWindowAnimations(R.style.share_animation);
        View v = View.inflate(mContext, R.layout.home_share_layout, null);
        // Each action receives the bean captured for this sheet, not whichever row is showing now.
        ImageView iv_friends = v.findViewById(R.id.iv_share_friends);
        iv_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFriends(dataBean);
            }
        });
        //分享到朋友圈
        ImageView iv_circle = v.findViewById(R.id.iv_share_circle);
        iv_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToCycle(dataBean);
            }
        });
        ImageView iv_save = v.findViewById(R.id.iv_save);
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo(dataBean);
            }
        });
        dialogWindow.setContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with a height that fits the
        // sheet. This runs after setContentView so it sets the final window size.
        dialogWindow.setLayout(-1, -2);
    }

    /**
     * 分享给朋友
     *
     * @param dataBean
     */
    private void shareToFriends(final VideoPage.ListBean.DataBean dataBean) {
        // The link carries the video's file_id, the sharing user's own nickname from preferences
        // rather than the uploader's, and a music value. The music value falls back to
        // "@uploader的原声", as the row does.
        String shareTitle = (String) SpUtils.get(App.getInstance(), "sharetitle", "");
        String nickName = (String) SpUtils.get(App.getInstance(), "nickName", "");
        WXWebpageObject webpage = new WXWebpageObject();
        String url = "https://api.example" + Constant.POST_SHARE_VIDEO;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url).append("?");
        stringBuilder.append("fileId=" + dataBean.getFile_id()).append("&");
        stringBuilder.append("name=" + nickName).append("&");
        if (TextUtils.isEmpty(dataBean.getMusic_name())) {
            stringBuilder.append("music=@" + dataBean.getNickname() + "的原声");
        } else {
            stringBuilder.append("music=" + dataBean.getMusic_name());
        }
        // When the description is non-empty, a desc parameter holding the bean's title is
        // appended.
        if (!TextUtils.isEmpty(dataBean.getDesc())) {
            stringBuilder.append("&").append("desc=" + dataBean.getTitle());
        }
        webpage.webpageUrl = stringBuilder.toString();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title uses the description plus the sharer's nickname. Without a description, it
        // uses a fixed sentence after the nickname.
        if (!TextUtils.isEmpty(dataBean.getDesc())) {
            msg.title = dataBean.getDesc() + "@" + nickName;
        } else {
            msg.title = "@" + nickName + "分享了一个视频";
        }
        msg.description = "简友，伴随你的每一刻";
        // The thumbnail is decoded from the app's own drawable, not from the video cover.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.you_icon);
        // 缩略图
        msg.thumbData = ImageUtil.bmpToByteArray(bitmap, false);

        // WXSceneSession targets a chat. The sheet is dismissed as soon as the request is handed
        // to App.WXAPI, without waiting for a result.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        App.WXAPI.sendReq(req);
        mShareDialog.dismiss();
    }

    /**
     * 分享给朋友圈
     *
     * @param dataBean
     */
    private void shareToCycle(final VideoPage.ListBean.DataBean dataBean) {
        // 初始化一个 WXTextObject 对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        // Sends the video address as plain text to WXSceneTimeline, with the description attached.
        textObj.text = dataBean.getVideo();
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = dataBean.getDesc();
        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        App.WXAPI.sendReq(req);
        mShareDialog.dismiss();
    }

    /**
     * 保存视频到本地
     *
     * @param dataBean
     */
    private void saveVideo(final VideoPage.ListBean.DataBean dataBean) {
        //转存文件
        if (TextUtils.isEmpty(mVideoOutputPath)) {
            // Runs only while mVideoOutputPath is empty, so after a success this sheet saves no
            // second copy until a new sheet clears the path. The target gets a random UUID name in
            // the public DCIM folder, so separate saves never overwrite each other.
            try {
                final File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + File.separator + Utils.getUUID() + ".mp4");
                FileUtil.downLoad(dataBean.getVideo(), newFile.getPath(), new IDownloadListener() {
                    @Override
                    public void success() {
                        // Records the path, then inserts a MediaStore video row with the shared
                        // columns plus the date taken and video/mp4. Both outcomes reach the toast
                        // through mHandler, whatever thread FileUtil calls back on.
                        mVideoOutputPath = newFile.getAbsolutePath();
                        //保存视频到图库
                        ContentValues mCommonContentValues = initCommonContentValues(newFile);
                        mCommonContentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                        mCommonContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        Uri insertUri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mCommonContentValues);
                        mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_SUCCESS);
                    }

                    @Override
                    public void failed() {
                        mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_FAIL);
                    }
                });
                // Dismisses the sheet as soon as the download starts. If an exception is thrown
                // before this line, the sheet stays open and the exception is only printed.
                mShareDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化通用的ContentValues
     * @param outputFile 输出视频的文件路径
     */
    private ContentValues initCommonContentValues(File outputFile) {
        // Fills the columns shared by any saved media file, using one timestamp for both modified
        // and added.
        ContentValues mCommonContentValues = new ContentValues();
        long currentTime = System.currentTimeMillis();
        mCommonContentValues.put(MediaStore.Files.FileColumns.TITLE, outputFile.getName()); // 标题
        mCommonContentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, outputFile.getName()); // 显示的名称
        mCommonContentValues.put(MediaStore.Files.FileColumns.DATE_MODIFIED, currentTime); // 媒体最后修改的时间
        mCommonContentValues.put(MediaStore.Files.FileColumns.DATE_ADDED, currentTime); // 媒体添加的时间
        // The size is read from the file on disk at this point, that is, once the download has
        // reported success.
        mCommonContentValues.put(MediaStore.Files.FileColumns.SIZE, outputFile.length()); // 文件大小
        return mCommonContentValues;
    }

    /**
     * 构建评论
     *
     * @param dataBean
     */
    private void initCommentDialog(final VideoPage.ListBean.DataBean dataBean, final OnCommentCallBack onCommentCallBack) {
        // Builds the single comment dialog for one video. It sets the shared refresh layout and
        // comment adapter, and clears mCommentDialog on every way the dialog closes.
        mCommentDialog = new Dialog(mContext, R.style.dialog_bottom_full);
        mCommentDialog.setCanceledOnTouchOutside(true);
        mCommentDialog.setCancelable(true);
        Window dialogWindow = mCommentDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);//可以使窗口更接近底部
        dialogWindow.setWindowAnimations(R.style.share_animation);
        final View commentContainerView = View.inflate(mContext, R.layout.fg_homepage_comment, null);

        // Stored in the shared field so DataHandler can end its load-more state. initRefresh ties
        // load-more to this video's id.
        mCommentRefreshLayout = commentContainerView.findViewById(R.id.window_comment_smartrefresh);
        initRefresh(mCommentRefreshLayout, mContext, dataBean.getId());

        RecyclerView recyclerView = commentContainerView.findViewById(R.id.window_comment_rv);
        TextView commentCountTotal = commentContainerView.findViewById(R.id.window_comment_comment_total_count);
        //设置评论总数
        ArrayList<ViewoCommentPage.ListBean> listBeans = mVideoCommentMap.get(dataBean.getId());
        // The header starts from the last cached page's total, or 0 when nothing is cached. It is
        // corrected by setTotalCommentNum when page 1 arrives.
        int totalCount = 0;
        if (listBeans != null && !listBeans.isEmpty()) {
            ViewoCommentPage.ListBean tempBean = listBeans.get(listBeans.size() - 1);
            totalCount = tempBean.getTotal();
        }
        // The string resource is a format with one string placeholder, filled with the count as
        // text.
        commentCountTotal.setText(String.format(mContext.getString(R.string.window_comment_total_count), "" + totalCount));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mVideoCommentAdapter = new VideoCommentAdapter();
        ArrayList<ViewoCommentPage.ListBean> dataList = mVideoCommentMap.get(dataBean.getId());
        mVideoCommentAdapter.setData(dataList);
        recyclerView.setAdapter(mVideoCommentAdapter);
        //取消评论
        commentContainerView.findViewById(R.id.fg_comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog and clears the field. The next comment tap then builds a
                // new dialog and fetches page 1 again.
                log("comment is showing " + mCommentDialog.isShowing());
                if (mCommentDialog != null && mCommentDialog.isShowing()) {
                    mCommentDialog.dismiss();
                    mCommentDialog = null;
                }
            }
        });
        //提交评论
        commentContainerView.findViewById(R.id.fg_comment_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = commentContainerView.findViewById(R.id.fg_comment_content);
                String commentContnet = editText.getText().toString();
                log("onCommitComment clicked:" + commentContnet);
                // Empty text shows a toast and keeps the dialog open. Text made only of spaces
                // passes this check and is trimmed in doCommitComment.
                if (TextUtils.isEmpty(commentContnet)) {
                    ToastUtil.showToast_L(mContext, mContext.getString(R.string.fg_homepage_comment_input_empty));
                } else {
                    //设置评论数
                    int currentCommentsSize = dataBean.getCommentnum();
                    log("current comment num:" + currentCommentsSize);
                    dataBean.setCommentnum(currentCommentsSize + 1);

                    doCommitComment(dataBean.getId(), commentContnet);
                    //回调并刷新
                    onCommentCallBack.doCommentCallback();
                    //取消
                    mCommentDialog.dismiss();
                    mCommentDialog = null;
                }
            }
        });
        dialogWindow.setContentView(commentContainerView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialogWindow.setLayout(-1, -2);
        // Any dismissal, including back or an outside touch, clears the field, so the comment
        // icon's null check rebuilds the dialog next time.
        mCommentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mCommentDialog = null;
            }
        });
    }

    /**
     * 修改评论数量
     *
     * @param commentCount
     */
    private void setTotalCommentNum(String commentCount) {
        // Updates the header of the open dialog and does nothing without one. Any exception, such
        // as a missing view, is printed and ignored.
        try {
            if (mCommentDialog != null) {
                Window window = mCommentDialog.getWindow();
                TextView view = window.findViewById(R.id.window_comment_comment_total_count);
                view.setText(String.format(mContext.getString(R.string.window_comment_total_count), commentCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up every row view once. position stays -1 until the holder is first bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View mItemView;
        public ImageView mIvthumb;            //视频第一帧预览图
        /**
         * During binding the VideoView only supplies its context for image loading. Nothing in
         * this class starts playback on it.
         */
        public VideoView mvideoView;
        public ImageView mIvTransfer;
        public TextView mTvTransferCount;
        public ImageView mIvComment;
        public TextView mTvCommentCount;
        public ImageView mIvFavor;
        public TextView mTvFavoutCount;
        public int position = -1;
        public CircleImageView mIvHeaderIcon;   //用户头像
        public ImageView mIvAddFocus;           //添加关注图标
        public RelativeLayout mRvVideoContainer;
        public LinearLayout mMusicContainer;
        public TextView mTvMusicName;
        public TextView mTvDetail;
        public TextView mTvNickName;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            mRvVideoContainer = (RelativeLayout) itemView.findViewById(R.id.fg_homepage_video);
            mIvthumb= (ImageView) itemView.findViewById(R.id.img_thumb);
            mvideoView = (VideoView) itemView.findViewById(R.id.fg_homepage_video_item);
            mTvTransferCount = itemView.findViewById(R.id.transfer_count);
            mIvTransfer = itemView.findViewById(R.id.transfer_icon);
            mTvCommentCount = itemView.findViewById(R.id.comment_tv);
            mIvComment = itemView.findViewById(R.id.comment_icon);
            mTvFavoutCount = itemView.findViewById(R.id.favor_tv);
            mIvFavor = itemView.findViewById(R.id.favor_icon);
            mIvHeaderIcon = itemView.findViewById(R.id.video_item_auther_icon);
            mIvAddFocus = itemView.findViewById(R.id.video_item_add_focus);
            mMusicContainer = itemView.findViewById(R.id.video_music_name_container);
            mTvMusicName = itemView.findViewById(R.id.video_music_title);
            mTvDetail = itemView.findViewById(R.id.video_item_description);
            mTvNickName = itemView.findViewById(R.id.video_item_nickname);


        }
    }

    /**
     * 评论的类似adapter recycleView 自定义view的更新操作
     */
    public class VideoCommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {
        /**
         * Owns its own list. setData copies the items in, so later changes to the caller's list
         * stay hidden until setData runs again.
         */
        private ArrayList<ViewoCommentPage.ListBean.DataBean> mData = new ArrayList<>();

        /**
         * Elements must be ViewoCommentPage.ListBean.DataBean, since binding reads them as that
         * type. A null argument just clears the list, and both cases redraw every comment row.
         */
        public void setData(ArrayList data) {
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
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root's layout params, so full width and wrap
            // height are set here by hand.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fg_comment_window_item, null);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            CommentViewHolder myViewHolder = new CommentViewHolder(itemView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            // Shows the author, avatar, like count and state, plus the comment text followed by
            // its date in smaller, differently colored type.
            final ViewoCommentPage.ListBean.DataBean data = mData.get(position);
            holder.mTvCommentAuther.setText(data.getNickname());
            imageLoader.displayImage(mContext, data.getAvatar(), holder.mIconHeader);
            holder.mTvLoveCommentCount.setText("" + data.getFabulous_num());
            //是否是赞
            if (data.getIs_fabulous() == 1) {
                holder.mIVLoveIcon.setImageResource(R.mipmap.comment_loved);
            } else {
                holder.mIVLoveIcon.setImageResource(R.mipmap.comment_unloved);
            }
            holder.mIVLoveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle is optimistic and floors the count at 0. Example: a liked comment
                    // with 3 likes drops to 2 and the request is sent; notifyDataSetChanged then
                    // rebinds every comment row to show it.
                    if (data.getIs_fabulous() == 1) {
                        //取消赞
                        data.setIs_fabulous(2);
                        data.setFabulous_num(data.getFabulous_num() - 1 < 0 ? 0 : data.getFabulous_num() - 1);
                        holder.mIVLoveIcon.setImageResource(R.mipmap.comment_unloved);
                        fabulousComment(data);
                    } else {
                        data.setIs_fabulous(1);
                        holder.mIVLoveIcon.setImageResource(R.mipmap.comment_loved);
                        data.setFabulous_num(data.getFabulous_num() + 1);
                        fabulousComment(data);
                    }
                    notifyDataSetChanged();
                }
            });
            // nickName holds the decoded comment text, not a name. The date follows after three
            // spaces.
            String nickName = Utils.unicode2Emoji(data.getContent());
            String content = nickName + "   " + data.getDates();
            SpannableStringBuilder sb = new SpannableStringBuilder(content);
            ForegroundColorSpan firstSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            ForegroundColorSpan secondSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.fg_video_comment_time));
            // The first span colors the comment text white at sp_12, and the second colors the
            // spaces and date in the time color at sp_11. The spans meet at nickName.length()
            // without overlapping.
            sb.setSpan(firstSpan, 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(secondSpan, nickName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(R.dimen.sp_12)), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(R.dimen.sp_11)), nickName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTvCommentContent.setText(sb);

            // These sizes are only logged. Binding may run before layout, so they can be 0.
            int width = holder.mContainer.getWidth();
            int height = holder.mContainer.getHeight();
            int width2 = holder.mContainer.getMeasuredWidth();
            int height2 = holder.mContainer.getMeasuredHeight();
            log("width:" + width + "; measure:" + width2);
            log("height:" + height + "; measure:" + height2);

        }

        /**
         * 调用点赞接口
         *
         * @param dataBean
         */
        private void fabulousComment(final ViewoCommentPage.ListBean.DataBean dataBean) {
            // Like and unlike send the same request: the current uid (0 when absent), the comment
            // author as tuser_id and the comment id as c_id. No state is sent, and both callbacks
            // only log.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    List<RequestParams> params = new ArrayList<>();
                    int uid = (int) SpUtils.get(mContext, "id", 0);
                    params.add(new RequestParams("uid", "" + uid));
                    params.add(new RequestParams("tuser_id", "" + dataBean.getUid()));
                    params.add(new RequestParams("c_id", "" + dataBean.getId()));
                    OkHttpUtils.doPost("https://api.example" + Constant.POST_FABULOUS, params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            log("fabulous comment failed :");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            log("fabulous comment success :" + response.body().string());
                        }
                    });
                }
            }.start();
        }

        @Override
        public int getItemCount() {
            // Counts the comments copied in by the last setData call.
            return mData.size();
        }
    }

    /**
     * The root of fg_comment_window_item must be a LinearLayout, or the cast in the constructor
     * throws ClassCastException.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mContainer;
        public CircleImageView mIconHeader;
        public TextView mTvCommentAuther;
        public RelativeLayout mRvCommentContainer;
        public TextView mTvCommentContent;
        public ImageView mIVLoveIcon;
        public TextView mTvLoveCommentCount;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view itself serves as the container whose size binding logs.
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
     * Lets the comment dialog update the row that opened it after a comment is submitted.
     */
    private interface OnCommentCallBack {
        void doCommentCallback();
    }

    /**
     * 初始化刷新控件
     *
     * @param srl
     */
    public void initRefresh(SmartRefreshLayout srl, Context context, final int videoId) {
        // Turns pull-down refresh off and leaves only load-more at the bottom. Load-more fetches
        // the next page for the videoId captured here.
        srl.setDragRate(0.3f);
        srl.setHeaderHeight(60);
        srl.setFooterHeight(60);
        srl.setRefreshHeader(new ClassicsHeader(context));
        srl.setRefreshFooter(new ClassicsFooter(context));
        srl.setEnableRefresh(false);
        srl.setOnLoadMoreListener(refreshLayout -> {
            // Makes sure the video has a cache list before the request, so
            // loadMoreCurrentBeanComment reads an empty list rather than null, which leads to page
            // 0.
            ArrayList<ViewoCommentPage.ListBean> currentIdComment = mVideoCommentMap.get(videoId);
            if (currentIdComment == null) {
                currentIdComment = new ArrayList<>();
                mVideoCommentMap.put(videoId, currentIdComment);
            }
            loadMoreCurrentBeanComment(videoId);

        });
    }

    /**
     * Runs on the Looper of the thread that created the adapter. It is the only code that adds
     * fetched comment pages to mVideoCommentMap.
     */
    private class DataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_COMMENT_OBTAINED:
                    // Ends the footer before anything else, so it stops even when the list update
                    // below finds no dialog.
                    mCommentRefreshLayout.finishLoadMore();
                    ViewoCommentPage viewoCommentPage = (ViewoCommentPage) msg.obj;
                    int videoId = msg.arg1;
                    ArrayList<ViewoCommentPage.ListBean> dataBeans = mVideoCommentMap.get(videoId);
                    if (dataBeans == null) {
                        dataBeans = new ArrayList<>();
                        mVideoCommentMap.put(videoId, dataBeans);
                    }
                    // The page is appended, so load-more pages follow page 1. If a dialog is open,
                    // its list is then rebuilt from every cached page. Example: two pages of 20
                    // give 40 rows.
                    dataBeans.add(viewoCommentPage.getList());
                    log("on MESSAGE_COMMENT_OBTAINED received");
                    if (mCommentDialog != null) {
                        RecyclerView recyclerView = mCommentDialog.findViewById(R.id.window_comment_rv);
                        ArrayList<ViewoCommentPage.ListBean> listBeans = mVideoCommentMap.get(videoId);
                        if (recyclerView != null && listBeans != null) {
                            VideoCommentAdapter adapter = (VideoCommentAdapter) recyclerView.getAdapter();
                            ArrayList<ViewoCommentPage.ListBean.DataBean> dataList = new ArrayList<>();
                            for (ViewoCommentPage.ListBean viewoCommentPage2 : listBeans) {
                                dataList.addAll(viewoCommentPage2.getData());
                            }
                            adapter.setData(dataList);
                        }
                    }
                    break;
                case MESSAGE_COMMENT_OBTAINED_REFRESH:
                    ViewoCommentPage viewoCommentPage3 = (ViewoCommentPage) msg.obj;
                    int videoId3 = msg.arg1;
                    ArrayList<ViewoCommentPage.ListBean> dataBeans2 = mVideoCommentMap.get(videoId3);
                    if (dataBeans2 == null) {
                        dataBeans2 = new ArrayList<>();
                        mVideoCommentMap.put(videoId3, dataBeans2);
                    } else {
                        // Page 1 clears the older pages, so reopening the dialog does not repeat
                        // comments. Example: a cache of [p1, p2] becomes [p1] after a reopen.
                        if (viewoCommentPage3.getList().getCurrent_page() == 1) {//新请求去掉旧数据
                            dataBeans2.clear();
                        }
                    }
                    //添加新数据到队列
                    dataBeans2.add(viewoCommentPage3.getList());
                    //更新评论数
                    setTotalCommentNum("" + viewoCommentPage3.getList().getTotal());
                    log("on MESSAGE_COMMENT_OBTAINED_REFRESH received");
                    if (mCommentDialog != null) {
                        RecyclerView recyclerView = mCommentDialog.findViewById(R.id.window_comment_rv);
                        ArrayList<ViewoCommentPage.ListBean> listBeans = mVideoCommentMap.get(videoId3);
                        if (recyclerView != null && listBeans != null) {
                            VideoCommentAdapter adapter = (VideoCommentAdapter) recyclerView.getAdapter();
                            ArrayList<ViewoCommentPage.ListBean.DataBean> dataList = new ArrayList<>();
                            for (ViewoCommentPage.ListBean viewoCommentPage2 : listBeans) {
                                dataList.addAll(viewoCommentPage2.getData());
                            }
                            adapter.setData(dataList);
                        }
                    }
                    break;
                case MESSAGE_COMMENT_OBTAINED_FAIL:
                    // Failure only stops the footer animation and leaves the cache as it was.
                    mCommentRefreshLayout.finishLoadMore();
                    break;

                // Reached from saveVideo's success callback after the MediaStore insert.
                case MSG_VIDEO_DOWNLOAD_SUCCESS:
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_VIDEO_DOWNLOAD_FAIL:
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DO_PRISE_SUCCESS:
                    // Expects obj to hold the like reply as a JSON string.
                    String doPriseJson = (String) msg.obj;
                    parseDoprise(doPriseJson);

                    break;

                case MSG_DO_FOLLOW_SUCCESS:
                    // obj is the followed user's id, boxed by doFollow. The event goes to the
                    // default EventBus with its refresh flag set to false.
                    int uid = (int) msg.obj;
                    FocusChangedEvent focusChangedEvent = new FocusChangedEvent(1);
                    focusChangedEvent.setPublicUid(uid);
                    focusChangedEvent.setIsNeedRefresh(false);
                    EventBus.getDefault().post(focusChangedEvent);
                    // After the event, which flips only the newest page's rows: every row of this
                    // uploader is marked followed.
                    setCUrrentUidFollow(uid);
                    break;

            }
        }

    }
}
