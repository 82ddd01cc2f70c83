/*
 * Runs one video category page: a vertical RecyclerView paged one item at a time by
 * ViewPagerLayoutManager, wrapped in a SmartRefreshLayout for pull-to-refresh and load-more.
 * DataLoaderManager fetches pages and reports back through onLoadSuccess and onLoadFailed, which
 * update the page counters, the loading and failure overlays and the adapter. The first fetch
 * waits for the first global layout of the page view, and later fetches come from the refresh
 * gestures. Playback always uses the VideoView of the first attached child, reading its address,
 * type and position from view tags. Completing a video restarts it and sends a background POST
 * with the user id and work id.
 */
package com.ky.youke.fragment.home_page;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ky.youke.R;
import com.ky.youke.app.Constant;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.fragment.home_page.bean.VideoTypes;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用于管理某个类别的视频拉流播放逻辑
 */
public class VideoTypeItemManager implements IDataLoaderManager.ISWDataCallBack {

    /**
     * 当前用来管理的View
     */
    private View mView;

    /**
     * 拉流播放数据,上拉加载，下拉刷新
     */
    private DataLoaderManager mDataManager;

    /**
     * 视频列表
     */
    private RecyclerView mRv;

    /**
     * 视频播放需要 大面板实现
     */
    private ViewPagerLayoutManager mLayoutManager;

    /**
     * 适配
     */
    private VideoItemAdapter mAdapter;

    /**
     * Used for the adapter, the layout manager and the refresh header and footer, and to read the
     * stored user id when a video completes.
     */
    private Context mCtx;

    /**
     * 当前的类型
     */
    private final int mVideoType;


    /**
     * 是否已触发首次加载
     */
    private boolean trigred = false;


    /**
     * 布局完成
     */
    private boolean layoutCompleted = false;

    /**
     * 上拉加载下拉刷新
     */
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Failure overlay, shown only by onLoadFailed and hidden again on the next successful load.
     */
    private RelativeLayout mRvFailed;
    /**
     * Loading overlay, made visible in the constructor and hidden by either load callback.
     */
    private RelativeLayout mRVLoading;
    /**
     * Page number taken from the last successful response; it is reset to 0 by pull-to-refresh so
     * that page 0 is requested again.
     */
    private int mCurrentPage = 0;
    /**
     * Last page reported by the server; load-more asks for mCurrentPage + 1 only while
     * mCurrentPage is below it, so current 2 and last 3 fetches page 3, but current 3 and last 3
     * marks no more data.
     */
    private int mLastPage = 0;
    /**
     * Set by pull-to-refresh and cleared in onLoadSuccess, where it schedules playback of the new
     * first item.
     */
    private boolean isRefresh = false;
    /**
     * Bound to the thread that builds this manager; onLoadSuccess uses it for the delayed
     * playVideo.
     */
    private Handler mHandler = new Handler();

    /**
     * The view is expected to contain the list, refresh layout, loading and failure views looked
     * up below; type is handed to the adapter and decides whether the first layout starts
     * playback.
     */
    public VideoTypeItemManager(View ctlVideoType, VideoTypes.TypeVideo videoType, Context mCtx, int type) {
        log("VideoTypeItemManager create ");
        this.mVideoType = type;
        this.mDataManager = new DataLoaderManager(videoType, this);
        this.mCtx = mCtx;
        mView = ctlVideoType;
        mRv = (RecyclerView) mView.findViewById(R.id.fg_homepage_pager_item_rv);
        mRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.fg_homepage_pager_item_dynamic);
        this.mLayoutManager = new ViewPagerLayoutManager(mCtx, RecyclerView.VERTICAL);
        this.mAdapter = new VideoItemAdapter(mCtx);
        mAdapter.setVideoType(mVideoType);
        mRv.setLayoutManager(mLayoutManager);
        // No detached item views are kept in the cache, so items that scroll away go back through
        // the adapter when they return.
        mRv.setItemViewCacheSize(0);
        mRv.setAdapter(mAdapter);
        mRvFailed = mView.findViewById(R.id.fg_homepage_load_failed);
        mRVLoading = mView.findViewById(R.id.fg_homepage_loading);
        mRVLoading.setVisibility(View.VISIBLE);
        // The listener is never removed and runs on every layout pass; the trigred flag makes only
        // the first pass start loading page 0.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!trigred) {
                    log("onGlobalLayout");
                    trigred = true;
                    // 开始加载
                    mDataManager.loadMoreData(mCurrentPage);
                }
            }

        });
        initListener();
        initRefresh(mRefreshLayout, mCtx);
    }

    /**
     * 刷新单个UI ，
     * @param uid 需要刷新用的ID
     */
    public void refreshData(int uid, boolean b) {
        // Reads the data held by DataLoaderManager, so this should only be called after a
        // successful load has filled it.
        VideoPage.ListBean currentData = mDataManager.getCurrentData().getList();
        for (int i = 0; i < currentData.getData().size(); i++) {
            VideoPage.ListBean.DataBean dataBean = currentData.getData().get(i);
            if (dataBean.getUid() == uid) {
                // Flips the follow flag between 1 and 2 on every item by the same uid, e.g. 1
                // becomes 2 and 2 becomes 1, because several videos in the list can share an
                // author.
                dataBean.setIs_follow(dataBean.getIs_follow() == 1 ? 2 : 1);
            }
        }
        // When b is false the data changes but the list is not redrawn until the next notify.
        if (b) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyMediaStart(int id) {
        if (mRv != null && mRv.getChildCount() > 0) {
            try {
                // The adapter position read here is passed on, and playVideo always works on
                // the first visible child anyway; the value passed on is used only to look up the
                // item when playback completes.
                int currentPosition = ((RecyclerView.LayoutParams) mRv.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                playVideo(currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyMediaStop(int id) {
        if (mRv != null && mRv.getChildCount() > 0) {
            try {
                int currentPosition = ((RecyclerView.LayoutParams) mRv.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                // The adapter position read above is replaced by 0, so pauseVideo always works on
                // child index 0, the page currently on screen.
                currentPosition = 0;
                pauseVideo(currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initRefresh(SmartRefreshLayout mRefreshLayout, Context context) {
        // Drag rate 0.3 makes the list move at 30% of the finger distance while pulling; header
        // and footer are both 60 high.
        mRefreshLayout.setDragRate(0.3f);
        mRefreshLayout.setHeaderHeight(60);
        mRefreshLayout.setFooterHeight(60);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        // 上啦加载
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // mLastPage is 0 until the first response arrives, so a load-more gesture before that
            // ends at once with no more data.
            if (mCurrentPage < mLastPage) {
                mDataManager.loadMoreData(mCurrentPage + 1);
            } else {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
            }
        });
        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                log("start to refresh more data ");
                isRefresh = true;
                // Both counters go back to 0 and the adapter is cleared before page 0 is
                // requested; isRefresh makes onLoadSuccess restart playback once the new data is
                // set.
                mCurrentPage = 0;
                mLastPage = 0;
                mAdapter.refreshData();
                mDataManager.loadMoreData(mCurrentPage);
            }
        });
    }

    private void initListener() {
        // The pager listener ties scrolling to playback: a released page is stopped, a selected
        // page is played, and the first finished layout may autoplay.
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onPageRelease(boolean isNext, int position) {
                log("释放位置:" + position + " 下一页:" + isNext);
                // The position is used by releaseVideo as an index among the attached children,
                // not as an adapter position.
                releaseVideo(position);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                log("选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                playVideo(position);
            }

            @Override
            public void onLayoutComplete() {
                log("onLayoutComplete: start to play position  " + mRv.getChildCount() + "  " + layoutCompleted);
                // playVideo sets layoutCompleted, so once any video has started, later layout
                // passes no longer trigger autoplay.
                if (layoutCompleted) {
                    return;
                }
                if (mRv != null && mRv.getChildCount() > 0) {
                    // Only category type 0 starts playing on its first layout; other types wait
                    // for a page selection, notifyMediaStart or a refresh.
                    if (mVideoType == 0) {
                        try {
                            int currentPosition = ((RecyclerView.LayoutParams) mRv.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                            log("currentPosition------------->type:" + mVideoType + ";currentPosition:" + currentPosition);
                            playVideo(currentPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 开始播放，具体播放位置，需要获取第一个子item 对应的Tag 里面的 位置
     * @param videoPosition 位置
     */
    private void playVideo(int videoPosition) {

        log("playVideo position:" + 0);
        if (mRv.getAdapter().getItemCount() < 0) {
            log("video item count is less than position");
            return;
        }
        // 只取当前显示的第一个子元素
        log("mRv.getchildCount:" + mRv.getChildCount());
        // Child 0 is taken whatever videoPosition is, because the pager layout shows one item at a
        // time.
        View itemView = mRv.getChildAt(0);
        if (null == itemView) {
            log("current position item is null");
            return;
        }

        log("start to playVideoView:" + 0);
        log("current videoType:" + itemView.getTag(R.id.video_type_tag));
        log("current item tag position:" + itemView.getTag());
        // Both tags must be set on the item view; a missing tag fails unboxing here, before any
        // player setup, and the exception is not caught in this method.
        int positionItem = (int) itemView.getTag();
        int type = (int) itemView.getTag(R.id.video_type_tag);
        log("address:" + itemView.getTag(R.id.video_address_tag));
        VideoView videoView = itemView.findViewById(R.id.fg_homepage_video_item);
        ImageView imgPlay = itemView.findViewById(R.id.img_play);
        ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
        // A one-element array lets the anonymous info listener store the MediaPlayer, since locals
        // captured by inner classes must be effectively final.
        final MediaPlayer[] mediaPlayerEr = new MediaPlayer[1];
        try {
            log("current video Uri:bean.getVideo:" + itemView.getTag(R.id.video_address_tag));
            // A missing or non-String address tag ends up in the catch below, and the method still
            // goes on to set listeners and call start.
            Uri videoUri = Uri.parse((String) itemView.getTag(R.id.video_address_tag));
            log("scheme:" + videoUri.getScheme() + ";" + videoUri.getPath());
            if (videoUri != null &&
                    (!TextUtils.equals(videoUri.getScheme(), "http") ||
                    !TextUtils.equals(videoUri.getScheme(), "https"))) {
                // Returning true marks the error as handled, so VideoView does not run its own
                // error handling after the player and view are stopped.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        log("onError onVideoerror: ");
                        mp.stop();
                        videoView.stopPlayback();
                        return true;
                    }
                });
                videoView.setVideoURI(videoUri);
            } else {
                log("current scheme is wrong:");
            }
        } catch (Exception e) {
            log("sorry ,current address is not wellFormed");
            e.printStackTrace();
        }

        // The play icon fades out as playback starts; layoutCompleted stops onLayoutComplete from
        // starting it again.
        imgPlay.animate().alpha(0f).start();
        layoutCompleted = true;
        // Any info event fades the thumbnail; returning false leaves the event unhandled for
        // VideoView.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                mediaPlayerEr[0] = mp;
                log(" onVideoView Info: positionItem" + positionItem);
                log("onInfo:" + what + "; extra:" + extra);
                log("VideoView type:" + type);
                imgThumb.animate().alpha(0f).setDuration(200).start();
                return false;
            }
        });
        // The prepared callback fades the thumbnail too, so the cover disappears on whichever of
        // the two events comes first.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                log("VideoView onPrepared position :" + positionItem);
                log("VideoView type:" + type);
                imgThumb.animate().alpha(0f).setDuration(200).start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting at completion makes each video loop.
                videoView.start();
                // Here videoPosition is used as an adapter position to find the finished item,
                // whose id is sent as works_id.
                VideoPage.ListBean.DataBean item = ((VideoItemAdapter) mRv.getAdapter()).getItem(videoPosition);
                // The POST runs on a new thread so the completion callback on the UI thread does
                // not wait on the network.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The stored user id defaults to -1 when none has been saved, and -1 is
                        // then sent as uid.
                        int id =(int) SpUtils.get(mCtx, "id", -1);
                        List<RequestParams> RequestParamsList = new ArrayList<>();
                        RequestParamsList.add(new RequestParams("uid",""+id));
                        RequestParamsList.add(new RequestParams("works_id",""+item.getId()));
                        OkHttpUtils.doPost("https://video.example" + Constant.POST_MOVIES_COIN, RequestParamsList, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The response body is read and dropped, and failures are ignored,
                                // so the screen never reflects this request.
                                String string = response.body().string();
                            }
                        });
                    }
                }.start();
            }
        });
        // start can be called straight after setVideoURI; VideoView begins playing once the player
        // is prepared.
        videoView.start();
        // Tapping the play icon toggles on the VideoView's own isPlaying state: pausing shows the
        // icon, resuming hides it.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    log("onClick currentvideo is playing ,stop play isPlaying:" + videoView.isPlaying());
                    log("VideoView type:" + type);
                    imgPlay.animate().alpha(1f).start();
                    videoView.pause();
                    isPlaying = false;
                } else {
                    log("current video is not playing ,start to play  isPlaying:" + videoView.isPlaying());
                    log("VideoView type:" + type);
                    imgPlay.animate().alpha(0f).start();
                    videoView.start();
                    isPlaying = true;
                }

            }
        });
        ((VideoItemAdapter) mRv.getAdapter()).getItem(videoPosition);
    }

    /**
     * 释放视频数据
     * @param position 视频释放
     */
    private void releaseVideo(int position) {
        log("start to release video :" + position);
        // position indexes the attached children; an index past the last child gives null and the
        // method returns without stopping anything.
        View itemView = mRv.getChildAt(position);
        if (null == itemView) {
            return;
        }
        log("release viewo positon:" + position);
        log("current item tag position:" + itemView.getTag());

        log("address:" + itemView.getTag(R.id.video_address_tag));
        VideoView item = itemView.findViewById(R.id.fg_homepage_video_item);
        ImageView ivCover = itemView.findViewById(R.id.img_thumb);
        ImageView ivPlay = itemView.findViewById(R.id.img_play);
        // Stopping playback frees the player; the cover is brought back to full opacity so the
        // next view of this item starts from its thumbnail, with the play icon hidden.
        item.stopPlayback();
        ivCover.animate().alpha(1f).start();
        ivPlay.animate().alpha(0f).start();
    }

    /**
     * 某个位置暂停播放
     * 1、判断泛型适配器的getItemCount 个数
     * 2、获取具体的Item
     */
    private void pauseVideo(int position) {
        log("pauseViewo: positon;" + position);
        // This compares the adapter's item count with a child index; an out-of-range child index
        // is then caught by the null check below.
        if (mRv.getAdapter().getItemCount() < position) {
            log("video item count is less than position");
            return;
        }
        View itemView = mRv.getChildAt(position);
        if (null == itemView) {
            log("current position item is null");
            return;
        }
        log("start to pause positon;" + position + "; itemVIewo:");
        log("current item tag position:" + itemView.getTag());
        log("current videoType:" + itemView.getTag(R.id.video_type_tag));
        log("address:" + itemView.getTag(R.id.video_address_tag));
        VideoView item = itemView.findViewById(R.id.fg_homepage_video_item);
        ImageView imgPlay = itemView.findViewById(R.id.img_play);
        // The play icon is shown so a tap can resume through the listener set in playVideo.
        imgPlay.animate().alpha(1f).start();
        item.pause();
        log("pauseVIdeo done ");

    }

    @Override
    public void onLoadSuccess(int tag, String url) {
        if (mAdapter != null) {
            log("onDataLoadSuccess :");
            // Both refresh and load-more are finished because this one callback serves both kinds
            // of request.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mRvFailed.setVisibility(View.GONE);
            mRVLoading.setVisibility(View.GONE);
            // The page counters come from the response, e.g. a refresh requests page 0 and a reply
            // with current_page 1 and last_page 4 lets load-more ask for 2, 3 and 4.
            mCurrentPage = mDataManager.getCurrentData().getList().getCurrent_page();
            mLastPage = mDataManager.getCurrentData().getList().getLast_page();
            // The adapter receives the manager's whole current data, not only the newly loaded
            // page.
            mAdapter.setData(mDataManager.getCurrentData());
            if (isRefresh) {
                isRefresh = false;
                // After a refresh, playVideo runs 1000 ms later, when the new items have been laid
                // out, and plays whatever is then child 0.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo(0);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onLoadFailed(int tag, String url) {
        // The failure view is shown, the loading view is hidden and refresh or load-more is
        // finished.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mRVLoading.setVisibility(View.GONE);
        // These lines do not touch mCurrentPage or mLastPage, so a retry asks for the same page
        // again.
        mRvFailed.setVisibility(View.VISIBLE);
    }

    private void log(String s) {
        // All messages share one debug tag, the fully qualified class name.
        Log.d(VideoTypeItemManager.class.getName(), s);
    }

}
