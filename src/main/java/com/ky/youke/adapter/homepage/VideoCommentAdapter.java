/*
 * Shows video comments and their replies in one flat list: type 0 rows are comments and type 1
 * rows are replies. convert casts each entity's data to the bean of its type. Comment rows show
 * delete or report by comparing the viewer's uid with the author's, and send reply taps to
 * CommentListener.doReplay with the row position. Reply rows show "name:content" in two colors.
 * The two add methods insert into the same list the base adapter holds and then refresh the whole
 * list.
 */
package com.ky.youke.adapter.homepage;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.home_page.VideoCommentDetailBean;
import com.ky.youke.bean.home_page.VideoCommentEntity;
import com.ky.youke.bean.home_page.VideoReplyDetailBean;
import com.ky.youke.listener.CommentListener;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class VideoCommentAdapter extends BaseMultiItemQuickAdapter<VideoCommentEntity, BaseViewHolder> {
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;
    private CommentListener listener;
    /**
     * The same reference that was passed to super, so inserts here change what the base adapter
     * displays.
     */
    private List<VideoCommentEntity> data;
    /**
     * The viewer's id as a string; it must not be null because equals is called on it.
     */
    private String uid;

    public VideoCommentAdapter(List<VideoCommentEntity> data, Context context, CommentListener listener, String uid) {
        super(data);
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.uid = uid;
        addItemType(0, R.layout.video_comment_item_layout);//评论
        addItemType(1, R.layout.video_comment_reply_item_layout);//回复
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCommentEntity item) {

        switch (item.getItemType()) {
            case 0://评论
                setCommentData(helper, item);
                break;
            case 1://回复

                setReplyData(helper, item);
                break;
        }
    }

    /**
     * 设置评论数据
     */
    private void setCommentData(BaseViewHolder helper, VideoCommentEntity item) {
        VideoCommentDetailBean videoCommentDetailBean = (VideoCommentDetailBean) item.getData();

        CircularImageView itemUserIcon = helper.getView(R.id.usericon_item_videoComment);

        imageLoader.displayImage_(context, videoCommentDetailBean.getAvatar(), itemUserIcon);

        ImageView img_report = helper.getView(R.id.img_item_videoComment_report);
        ImageView img_del = helper.getView(R.id.img_item_videoComment_del);
        // The author id is turned into a string for the comparison, e.g. uid "12" and author 12
        // count as the viewer's own comment: delete shown, report hidden.
        if (uid.equals(videoCommentDetailBean.getUid() + "")) {//自己评论
            img_report.setVisibility(View.GONE);
            img_del.setVisibility(View.VISIBLE);
        } else {//别人评论
            img_report.setVisibility(View.VISIBLE);
            img_del.setVisibility(View.GONE);
        }

        //设置昵称、时间和内容
        helper.setText(R.id.tv_item_videoComment_name, videoCommentDetailBean.getNickname())
                .setText(R.id.tv_item_videoComment_time, videoCommentDetailBean.getDates())
                .setText(R.id.tv_item_videoComment_content, videoCommentDetailBean.getContent());

        ImageView img_comment = helper.getView(R.id.img_item_videoComment_comment);
        // The lambda passes the bean and the holder's current adapter position, which the listener
        // can later hand to addTheReplyData.
        img_comment.setOnClickListener(v -> listener.doReplay(videoCommentDetailBean, helper.getAdapterPosition()));

        // Delete and report taps go through the base adapter's child-click listener instead of
        // CommentListener.
        helper.addOnClickListener(R.id.img_item_videoComment_del)
                .addOnClickListener(R.id.img_item_videoComment_report);
    }

    /**
     * 设置回复数据
     */
    private void setReplyData(BaseViewHolder helper, VideoCommentEntity item) {
        VideoReplyDetailBean videoReplyDetailBean = (VideoReplyDetailBean) item.getData();

        // Concatenation makes both strings non-null; a missing name becomes "null:".
        String myName = videoReplyDetailBean.getSonname() + ":";
        String content = videoReplyDetailBean.getContent() + "";


        if (null == myName) {
            myName = "";
        }
        // lenth1 covers the name and colon and lenth2 the content. Example: "Ann:" (4) and "hi"
        // (2) give "Ann:hi"; the first span colors 0–4 and the last colors 4–6.
        int lenth1 = myName.length();

        int lenth2 = content.length();
        String totalString = myName + content;

        //设置不同颜色
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#3393E6"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#3393E6"));
        ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(Color.parseColor("#333333"));

        SpannableString spannableString = new SpannableString(totalString);

        //第一个为设置起始字符位置的，第二个为设置结尾字符位置的，第三个是flag标志
        spannableString.setSpan(colorSpan1, 0, lenth1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan2, lenth1, lenth1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan3, lenth1, lenth1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan4, lenth1, lenth2 + lenth1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        helper.setText(R.id.tv_item_videoComment_reply, spannableString);
    }

    /**
     * 添加评论信息
     */
    public void addTheCommentData(VideoCommentDetailBean data) {
        // A null bean is rejected before the list is touched.
        if (data == null) {
            throw new IllegalArgumentException("评论数据为空!");
        }
        // A new comment goes to index 0, the top of the list.
        this.data.add(0, new VideoCommentEntity(0, data));
        notifyDataSetChanged();
    }

    /**
     * 添加回复信息
     */
    public void addTheReplyData(VideoReplyDetailBean data, int position, int num) {
        if (data == null) {
            throw new IllegalArgumentException("回复数据为空!");
        }
        // The insert index is position + num + 1, e.g. position 3 and num 2 insert at index 6. It
        // must not exceed the list size, or List.add throws IndexOutOfBoundsException.
        this.data.add(position + num + 1, new VideoCommentEntity(1, data));
        notifyDataSetChanged();
    }


}
