/*
 * Shows one video's detail page, picked by the "uid" and "videoId" intent extras. The detail JSON
 * is fetched on a background thread and handed to the main-thread handler. The handler parses it
 * into a VideoBean, sets up the GSY player and fills the header views. It then builds two tabs,
 * comments then praises, whose labels carry their counts. A praise tap updates the icon and count
 * at once, then posts the change; a failed post undoes it, and a successful one reloads the praise
 * tab. Finished playback requests a reward whose server message is toasted, and collapsing the app
 * bar while playing shrinks the video into a small window.
 */
package com.ky.youke.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.home_page.VideoBean;
import com.ky.youke.custom.LandLayoutVideo;
import com.ky.youke.event.ShowInputEvent;
import com.ky.youke.fragment.home_page.Fg_VideoComment;
import com.ky.youke.fragment.home_page.Fg_VideoZan;
import com.ky.youke.listener.AppBarStateChangeListener;
import com.ky.youke.utils.DisplayUtils;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity {
    /**
     * Alias of the activity, used for image loading, for refresh setup and as the context for the
     * new thumbnail ImageView.
     */
    private Context context=this;
    private GlideImageLoader imageLoader=new GlideImageLoader();
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    private LandLayoutVideo videoDetail_player;
    private TextView videoDetail_title;
    private ImageView videoDetail_zan;
    private TextView videoDetail_playCount;
    private CircularImageView videoDetail_userIcon;
    private TextView videoDetail_userName;
    private TextView videoDetail_content;
    //指示器和viewpager
    private MagicIndicator indicator_videoDetail;
    private ViewPager vp_videoDetail;
    private LinearLayout ll_videoDetail_bottom;//评论输入框
    //指示器标题集合
    private List<String> list_title=new ArrayList<>();
    //视频播放
    private boolean isPlay;
    private boolean isPause;
    //视频大小转换
    private boolean isSamll;
    /**
     * Last app bar state seen by appBarStateChangeListener. It tells the listener whether the bar
     * is leaving COLLAPSED, so it knows when to hide the small window.
     */
    private AppBarStateChangeListener.State curState;
    /**
     * Stays -1 when the extra is missing and is then sent as-is in every request.
     */
    private int videoId=-1;
    private String uid="";
    //是否点赞
    private int isZan=1;
    //点赞数量
    private int zanCount=0;

    //创建用于并管理点赞页面和评论页面
    private List<Fragment> list=new ArrayList<>();
    private Fg_VideoComment fg_comment;
    private Fg_VideoZan fg_zan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras must be read before initView, because initView ends by requesting details
        // with uid and videoId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_detail);
        uid=getIntent().getStringExtra("uid");
        videoId=getIntent().getIntExtra("videoId",-1);
        initView();
    }

    /**
     * Built with no Looper as an activity field, so it binds to the main thread and handleMessage
     * can touch views. The OkHttp callbacks run on other threads and only post these codes: 0/1
     * detail fail/ok, 2/3 praise fail/ok, 4/5 reward fail/ok.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Refresh ends as failed, so the spinner stops even though no data arrived.
                    refreshLayout.finishRefresh(false);
                    break;

                case 1:
                    refreshLayout.finishRefresh(true);
                    // msg.obj carries the response body string read on the callback thread.
                    String json1= (String) msg.obj;
                    parseVideoDetail(json1);
                    break;
                case 2:
                    // A failed praise request restores the icon and count changed in onClick.
                    if (isZan==1){
                        isZan=0;
                        zanCount--;
                        videoDetail_zan.setBackgroundResource(R.drawable.praise);
                    }else {
                        isZan=1;
                        zanCount++;
                        videoDetail_zan.setBackgroundResource(R.drawable.praise_fill);
                    }
                    // The praise tab title only exists after initList has run, so before details
                    // load only the icon and count are restored.
                    if (list_title.size()==2){
                        list_title.set(1, "点赞(" + zanCount + ")");
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 3:
                    String json2= (String) msg.obj;
                    // The body is only logged, whatever it says; reloading the praise list lets it
                    // show the server's state.
                    sLog(json2);
                    if (fg_zan!=null){
                        fg_zan.doRefresh();
                    }
                    break;

                case 4:
                    sLog("观看视频获取奖励失败");
                    break;

                case 5:
                    String json3= (String) msg.obj;
                    parsePlayVideoReword(json3);
                    break;
            }
        }
    };


    /**
     * On the first call it adds the two titles, and on later calls it overwrites them. For
     * example, counts 3 and 5 give "评论(3)" and "点赞(5)". The fragments and the pager adapter are
     * set up only once, so a pull refresh just relabels the tabs. Both fragments get the same
     * bundle.
     */
    private void initList(int commentCount,int zanCount){
        if(list_title.size()==0){
            list_title.add("评论("+commentCount+")");
            list_title.add("点赞("+zanCount+")");
        }else {
            list_title.set(0,"评论("+commentCount+")");
            list_title.set(1,"点赞("+zanCount+")");
        }
        if (list.size()==0){
            Bundle bundle=new Bundle();
            bundle.putString("uid",uid);
            // The id goes in as a string, e.g. 42 becomes "42".
            bundle.putString("videoID",videoId+"");
            if(fg_comment==null){
                fg_comment=new Fg_VideoComment();
            }
            if (fg_zan==null){
                fg_zan=new Fg_VideoZan();
            }
            fg_comment.setArguments(bundle);
            fg_zan.setArguments(bundle);
            list.add(fg_comment);
            list.add(fg_zan);
            vp_videoDetail.setAdapter(new myFragmentAdapter(getSupportFragmentManager()));
            vp_videoDetail.setCurrentItem(0);
            // The limit equals the two pages, so switching tabs never destroys the other fragment.
            vp_videoDetail.setOffscreenPageLimit(list.size());
        }
        // The indicator redraws its titles from list_title, which holds no entries until this
        // first runs.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void initView() {
        super.initView();
        titleBar=findViewById(R.id.tb_videoDetail);
        refreshLayout=findViewById(R.id.refresh_videoDetail);
        initRefresh(refreshLayout,context);
        appBar=findViewById(R.id.appBar_videoDetail);
        videoDetail_player=findViewById(R.id.videoDetail_player);
        videoDetail_title=findViewById(R.id.videoDetail_title);
        videoDetail_zan=findViewById(R.id.videoDetail_zan);
        videoDetail_playCount=findViewById(R.id.videoDetail_playCount);
        videoDetail_userIcon=findViewById(R.id.videoDetail_userIcon);
        videoDetail_userName=findViewById(R.id.videoDetail_userName);
        videoDetail_content=findViewById(R.id.videoDetail_content);
        indicator_videoDetail=findViewById(R.id.indicator_videoDetail);
        vp_videoDetail=findViewById(R.id.vp_videoDetail);
        ll_videoDetail_bottom=findViewById(R.id.ll_videoDetail_bottom);
        CommonNavigator navigator=new CommonNavigator(this);
        navigator.setAdapter(adapter);
        //设置均匀铺满宽度
        navigator.setAdjustMode(true);
        // Lets the indicator line move along with a finger drag of the pager.
        navigator.setFollowTouch(true);
        indicator_videoDetail.setNavigator(navigator);
        // Keeps the indicator's selection and scroll offset in step with the ViewPager's pages.
        ViewPagerHelper.bind(indicator_videoDetail,vp_videoDetail);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        appBar.addOnOffsetChangedListener(appBarStateChangeListener);
        // Both views go to this activity's onClick, which switches on the view id.
        ll_videoDetail_bottom.setOnClickListener(this);
        videoDetail_zan.setOnClickListener(this);
        getVideoDetail(videoId,uid);
    }

    @Override
    public void initRefresh(SmartRefreshLayout refreshLayout, Context context) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            getVideoDetail(videoId,uid);
            if (fg_comment!=null){
                fg_comment.doRefresh();
            }
            if (fg_zan!=null){
                fg_zan.doRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_videoDetail_bottom:
                // Posts ShowInputEvent on the default EventBus; this class only posts it, so
                // showing the input is left to its subscribers.
                EventBus.getDefault().post(new ShowInputEvent());
                break;

            case R.id.videoDetail_zan:
                // The UI changes before the request is sent. For example, with isZan 1 and count
                // 5, a tap gives isZan 0, count 4, tab "点赞(4)" and del "1". A failure brings back
                // 1 and 5 through message 2.
                if (isZan==1){
                    isZan=0;
                    videoDetail_zan.setBackgroundResource(R.drawable.praise);
                    zanCount--;
                    if (list_title.size()==2){
                        list_title.set(1, "点赞(" + zanCount + ")");
                        adapter.notifyDataSetChanged();
                    }
                    sLog("取消点赞");
                    doPraise(uid, videoId + "", "1");
                }else {
                    isZan=1;
                    zanCount++;
                    if (list_title.size()==2){
                        list_title.set(1, "点赞(" + zanCount + ")");
                        adapter.notifyDataSetChanged();
                    }
                    videoDetail_zan.setBackgroundResource(R.drawable.praise_fill);
                    sLog("点赞");
                    doPraise(uid, videoId + "", "0");
                }
                break;
        }
    }
    //AppBarLayout的状态监听
    AppBarStateChangeListener appBarStateChangeListener=new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state==State.EXPANDED){
                curState=state;
            }else if (state==State.COLLAPSED){
                if (!isSamll&&isPlay){
                    isSamll=true;
                    // 150dp becomes pixels, e.g. 300px at density 2, and is used as a square size.
                    int size = CommonUtil.dip2px(VideoDetailActivity.this, 150);
                    videoDetail_player.showSmallVideo(new Point(size, size), true, true);
                }
                curState=state;
            }else {
                if (curState==State.COLLAPSED&&isSamll){
                    isSamll=false;
                    // Hiding is posted 50 ms later on the player view instead of running inside
                    // the offset callback.
                    videoDetail_player.postDelayed(() -> videoDetail_player.hideSmallVideo(),50);
                }
                curState=state;
            }

        }
    };
    //指示器适配器
    private CommonNavigatorAdapter adapter=new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return list_title==null?0:list_title.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView titleView=new ColorTransitionPagerTitleView(context);
            titleView.setNormalColor(Color.parseColor("#666666"));
            titleView.setSelectedColor(Color.parseColor("#202020"));
            titleView.setTextSize(16);
            titleView.setText(list_title.get(index));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp_videoDetail.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator=new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#FA6565"));
            indicator.setLineHeight(DisplayUtils.dp2px(context,2));
            // MODE_EXACTLY gives a line of a set width under the title rather than one as wide as
            // the text.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            return indicator;
        }
    };

    @Override
    public void onBackPressed() {
        // backFromWindowFull returns true when it left full-screen, so that back press does not
        // close the activity.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // getCurPlay returns the full-screen player if one is showing, so the video on screen is
        // the one that pauses.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // The player resumes before super.onResume, matching the pause-then-super order in
        // onPause.
        getCurPlay().onVideoResume();
        appBar.addOnOffsetChangedListener(appBarStateChangeListener);
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        // getCurPlay still finds the full-screen player if it was showing when the activity is
        // destroyed.
        super.onDestroy();
        // The player is released whether or not the video got prepared.
        getCurPlay().release();
    }
    /**
     * Hides the player's own title and back button; the TitleBar handles the title and going back.
     */
    private void resolveNormalVideoUI() {
        videoDetail_player.getTitleTextView().setVisibility(View.GONE);
        videoDetail_player.getBackButton().setVisibility(View.GONE);
    }

    /**
     * 当前使用的播放器，全屏时返回全屏播放器
     */
    private GSYVideoPlayer getCurPlay() {
        // The full-window player is non-null only while the video is full-screen.
        if (videoDetail_player.getFullWindowPlayer() != null) {
            return  videoDetail_player.getFullWindowPlayer();
        }
        return videoDetail_player;
    }

    //根据视频ID获取视频详情
    private void getVideoDetail(int videoId,String uid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String url=StringUtil.hompageVideoDetail+"?id="+videoId+"&uid="+uid;
                OkHttpUtils.doGet(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the callback thread so that only a String
                        // crosses to the handler.
                        String json=response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=1;
                        message.obj=json;
                        handler.sendMessage(message);
                    }
                });

            }
        }.start();
    }

    //解析视频详情
    private void parseVideoDetail(String json){
        sLog(json);
        try {
            JSONObject jsonObject1=new JSONObject(json);
            int code=jsonObject1.getInt("code");
            if (code==1){
                JSONObject jsonObject2=jsonObject1.getJSONObject("data");
                VideoBean bean=new Gson().fromJson(jsonObject2.toString(),VideoBean.class);
                if (bean!=null){
                    updataPage(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }

    }

    //更新页面
    private
    void updataPage(VideoBean videoBean){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(context,videoBean.getCover(),imageView);
        resolveNormalVideoUI();
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption
                .setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1)//拖动速率
                .setUrl(videoBean.getVideo())
                .setCacheWithPlay(false)
                .setVideoTitle(videoBean.getTitle())
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                    // isPlay turns true only once the video is prepared, so collapsing before that
                    // leaves the player inline.
                    isPlay=true;
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        sLog("播放完毕咯，哈哈哈");
                        // The reward is requested each time playback reaches the end on its own.
                        playVideoReword(uid,videoId+"");
                    }
                }).setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> {
                        Debuger.printfLog(" progress " + progress + " secProgress " + secProgress + " currentPosition " + currentPosition + " duration " + duration);
                })
                .build(videoDetail_player);

        //全屏按钮不做处理并隐藏
        videoDetail_player.getFullscreenButton().setOnClickListener(v -> {});

        videoDetail_player.getFullscreenButton().setVisibility(View.GONE);

        videoDetail_player.setLinkScroll(true);

        videoDetail_title.setText(videoBean.getTitle());
        // Only 1 counts as praised, and any other value shows the empty icon.
        if (videoBean.getPraises()==1){
            videoDetail_zan.setBackgroundResource(R.drawable.praise_fill);
            isZan=1;
        }else {
            videoDetail_zan.setBackgroundResource(R.drawable.praise);
            isZan=0;
        }
        // The play count is shown as "N次观看", e.g. 120 gives "120次观看".
        videoDetail_playCount.setText(videoBean.getPlaynum()+"次观看");
        imageLoader.displayImage(context,videoBean.getAvatar(),videoDetail_userIcon);
        videoDetail_userName.setText(videoBean.getNickname());
        videoDetail_content.setText(videoBean.getDesc());
        zanCount=videoBean.getPraisenum();
        initList(videoBean.getCommentnum(),videoBean.getPraisenum());
    }

    //点赞或取消点赞
    private void doPraise(String uid,String videoID,String zan_cancleZan) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<RequestParams> paramsList=new ArrayList<>();
                RequestParams params1=new RequestParams("id","0");
                RequestParams params2=new RequestParams("uid",uid);
                RequestParams params3=new RequestParams("is_works","2");
                RequestParams params4=new RequestParams("works_id",videoID);
                RequestParams params5=new RequestParams("del",zan_cancleZan);
                paramsList.add(params1);
                paramsList.add(params2);
                paramsList.add(params3);
                paramsList.add(params4);
                paramsList.add(params5);
                OkHttpUtils.doPost(StringUtil.doZan_cancleZan, paramsList, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json= response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=3;
                        message.obj=json;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    //观看视频完毕奖励
    private void playVideoReword(String uid,String videoId) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<RequestParams> paramsList=new ArrayList<>();
                RequestParams params1=new RequestParams("uid",uid);
                RequestParams params2=new RequestParams("works_id",videoId);
                paramsList.add(params1);
                paramsList.add(params2);
                OkHttpUtils.doPost(StringUtil.playVideoReword, paramsList, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json= response.body().string();
                        Message message=handler.obtainMessage();
                        message.what=5;
                        message.obj=json;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    //解析获取视频完毕的奖励
    private void parsePlayVideoReword(String json){
        sLog(json);
        try {
            JSONObject jsonObject=new JSONObject(json);
            int code=jsonObject.getInt("code");
            showToast(jsonObject.getString("msg")+"");
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }
    /**
     * Serves the two fragments from list, in the same order as the tabs.
     */
    public class myFragmentAdapter extends FragmentPagerAdapter{

        public myFragmentAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }


        /**
         * The override does nothing, so a page the pager lets go stays attached and keeps its
         * state.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }
}
