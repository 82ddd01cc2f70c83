/*
 * Binds a video feed with three row types: type 0 is a video and types 1 and 2 are empty and
 * network-error placeholders whose bind methods do nothing. For a video row, setVideoData sets up
 * the MyCustomVideo player's buttons and title, makes a new cover ImageView, and applies a
 * GSYVideoOptionBuilder with thumbnail, title, play tag and header map. It then fills the avatar,
 * praise icon and counts, and registers child clicks for praise, the start button and the video
 * area.
 */
package com.ky.youke.adapter.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.home_page.VideoBean;
import com.ky.youke.bean.home_page.VideoEntity;
import com.ky.youke.custom.MyCustomVideo;
import com.ky.youke.utils.GlideImageLoader;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends BaseMultiItemQuickAdapter<VideoEntity, BaseViewHolder> {

    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public VideoListAdapter(List<VideoEntity> data, Context context) {
        super(data);
        addItemType(0, R.layout.item_video);//正常
        addItemType(1, R.layout.item_empty);//空数据
        addItemType(2, R.layout.item_network);//网络错误
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoEntity item) {
        switch (item.getItemType()) {
            case 0://正常
                setVideoData(holder, item);
                break;
            case 1://空数据
                setEmptyData(holder, item);
                break;
            case 2://网络错误
                setNetWorkData(holder, item);
                break;
        }

    }

    private void setVideoData(BaseViewHolder holder, VideoEntity item) {
        // The cast assumes every type 0 row carries a VideoBean.
        VideoBean videoBean = (VideoBean) item.getData();

        videoBean.getVideo();
        String cover = videoBean.getCover();
        String title = videoBean.getTitle();
        videoBean.getDesc();
        int praisenum = videoBean.getPraisenum();
        int commentnum = videoBean.getCommentnum();
        String avatar = videoBean.getAvatar();
        String nickname = videoBean.getNickname();
        int praises = videoBean.getPraises();

        // A new builder on each bind keeps options from a previously bound video out of this row.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        MyCustomVideo itemPlayer = holder.getView(R.id.item_player);
        itemPlayer.getBackButton().setVisibility(View.GONE);
        itemPlayer.setStartImg();
        itemPlayer.getFullscreenButton().setVisibility(View.GONE);
        itemPlayer.getTitleTextView().setVisibility(View.VISIBLE);

        //封面图
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageLoader.displayImage(context, cover, imageView);

        if (imageView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            viewGroup.removeView(imageView);
        }

        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        // build applies all chosen options to this row's player in one call.
        gsyVideoOption.setThumbImageView(imageView)
                .setVideoTitle(title)
                .setPlayTag(TAG)
                .setMapHeadData(header)
                .build(itemPlayer);
        //设置播放暂停按钮
        itemPlayer.setStartImg();

        //底部互动栏
        //用户头像
        CircularImageView userIcon = holder.getView(R.id.videoItem_userIcon);
        imageLoader.displayImage(context, avatar,userIcon);
        //点赞

        if (praises == 1) {//点赞
            // praises equal to 1 shows the filled icon, anything else the outline; both branches
            // set the icon, so a recycled row is reset.
            holder.setImageResource(R.id.videoItem_praise, R.drawable.praise_fill);
        } else {//未点赞
            holder.setImageResource(R.id.videoItem_praise, R.drawable.praise);
        }

        //开始进行赋值
        //用户
        holder.setText(R.id.videoItem_userName, nickname + "")
                //评论数据
                .setText(R.id.videoItem_commentnum, commentnum + "")
                //点赞数据
                .setText(R.id.videoItem_praisenum, praisenum + "");
        //进行监听事件
        holder.addOnClickListener(R.id.ll_videoItem_praise)//点赞
                .addOnClickListener(R.id.start)//播放暂停按钮
        .addOnClickListener(R.id.videoItem);//视频控件
    }

    /**
     * Placeholder rows only show their layout as inflated.
     */
    private void setEmptyData(BaseViewHolder holder, VideoEntity item) {

    }

    private void setNetWorkData(BaseViewHolder holder, VideoEntity item) {
    }
}
