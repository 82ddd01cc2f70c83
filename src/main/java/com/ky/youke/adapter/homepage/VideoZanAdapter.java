/*
 * Lists the users who praised a video, each row showing a round avatar and a nickname. The caller
 * supplies the layout id, which must contain item_videoZan_icon and item_videoZan_nickName, since
 * convert looks up both for every bean.
 */
package com.ky.youke.adapter.homepage;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.home_page.VideoZanBean;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

/**
 * 当前点赞adapter
 */
public class VideoZanAdapter extends BaseQuickAdapter<VideoZanBean, BaseViewHolder> {

    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    public VideoZanAdapter(int layoutResId, @Nullable List<VideoZanBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, VideoZanBean item) {

        String nickname = item.getNickname();

        String avatar = item.getAvatar();

        CircularImageView icon = helper.getView(R.id.item_videoZan_icon);
        // Uses the same displayImage_ method as the comment avatars, with the context given to the
        // constructor.
        imageLoader.displayImage_(context, avatar, icon);
        helper.setText(R.id.item_videoZan_nickName, nickname);

    }

}
