/*
 * Binds a post's comment thread, where type-0 rows are top-level comments and type-1 rows are
 * replies, each with its own layout. The viewer id passed in decides, for each comment, whether
 * the delete or the report icon shows, and those two icons report to the host's child click
 * listener. Replying goes through the DynamicCommentChangeListener instead: tapping a comment's
 * reply icon or a reply's text calls doReplay with that row's bean and its current adapter
 * position.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.DynamicCommentBean;
import com.ky.youke.bean.dynamic.DynamicCommentEntity;
import com.ky.youke.bean.dynamic.DynamicReplyBean;
import com.ky.youke.listener.DynamicCommentChangeListener;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

/**
 * 评论列表
 */
public class DynamicCommentAdapter extends BaseMultiItemQuickAdapter<DynamicCommentEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * The viewer's id, compared with each comment's author to choose between delete and report.
     */
    private int uid;
    /**
     * Must be non-null. It is only dereferenced when a reply tap happens, not at construction.
     */
    private DynamicCommentChangeListener listener;


    public DynamicCommentAdapter(List<DynamicCommentEntity> data, Context context, int uid, DynamicCommentChangeListener listener) {
        super(data);
        this.context = context;
        this.listener = listener;
        this.uid = uid;
        addItemType(0, R.layout.dynamic_comment_item_layout);
        addItemType(1, R.layout.dynamic_reply_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicCommentEntity item) {
        int type = item.getItemType();
        // Unknown types fall through and bind nothing.
        switch (type) {
            case 0: //评论
                setCommentData(helper, item);
                break;
            case 1: //回复
                setReplyData(helper, item);
                break;
        }
    }

    /**
     * 评论数据
     */
    private void setCommentData(BaseViewHolder helper, DynamicCommentEntity item) {
        // Type-0 entities must carry a DynamicCommentBean.
        DynamicCommentBean bean = (DynamicCommentBean) item.getData();
        int commentUid = bean.getUid();
        CircularImageView circularImageView = helper.getView(R.id.usericon_item_dynamicComment);
        imageLoader.displayImage_(context, bean.getAvatar(), circularImageView);
        //删除和举报
        ImageView reportImg = helper.getView(R.id.img_item_dynamicComment_report);
        ImageView delImg = helper.getView(R.id.img_item_dynamicComment_del);
        // Exactly one of the two icons is visible after every bind, which resets a recycled
        // holder. For example, with uid 7, a comment by 7 shows delete and a comment by 9 shows
        // report.
        if (uid == commentUid) {  //我自己评论
            reportImg.setVisibility(View.GONE);
            delImg.setVisibility(View.VISIBLE);
        } else {
            reportImg.setVisibility(View.VISIBLE);
            delImg.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_item_dynamicComment_name, bean.getNickname())
                .setText(R.id.tv_item_dynamicComment_time, bean.getDates())
                .setText(R.id.tv_item_dynamicComment_content, bean.getContent());
        ImageView commentImg = helper.getView(R.id.img_item_dynamicComment_comment);
        // setOnClickListener replaces any listener from an earlier bind of this holder, so one tap
        // fires once. The position is read at tap time, so it reflects moves since binding, and
        // RecyclerView gives NO_POSITION (-1) while the row is being removed.
        commentImg.setOnClickListener((view)->{
            listener.doReplay(bean,helper.getAdapterPosition());
        });

        helper.addOnClickListener(R.id.img_item_dynamicComment_del);
        helper.addOnClickListener(R.id.img_item_dynamicComment_report);

    }

    /**
     * 回复数据
     */
    private void setReplyData(BaseViewHolder helper, DynamicCommentEntity item) {
        // Type-1 entities must carry a DynamicReplyBean.
        DynamicReplyBean bean = (DynamicReplyBean) item.getData();
        // Concatenating with "" turns a null name or a null content into the text "null".
        String username = "" +  bean.getSonname();
        String replyContent = "" + bean.getContent();
        if (username == null){
            username = "";
        }
        int usernameLen = username.length();
        int contentLen = replyContent.length();
        // Builds "name : content" and colors three ranges by character index. For example, name
        // "Tom" (3 chars) and content "hi" (2 chars) give "Tom : hi": the name is colored over
        // 0–3, the three-character separator over 3–6 and the content over 6–8.
        SpannableString spanText = new SpannableString(username + " : " + replyContent);
        ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(Color.parseColor("#3393E6"));
        ForegroundColorSpan spanText2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        ForegroundColorSpan contentSpanText = new ForegroundColorSpan(Color.parseColor("#333333"));
        // SPAN_EXCLUSIVE_INCLUSIVE lets each span grow with text inserted at its end but not at
        // its start.
        spanText.setSpan(nickNameSpan,0, usernameLen,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(spanText2,usernameLen, usernameLen + 3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(contentSpanText,usernameLen + 3, usernameLen + 3 + contentLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        helper.setText(R.id.tv_item_dynamicComment_reply,spanText);

        TextView replyTv = (TextView) helper.getView(R.id.tv_item_dynamicComment_reply);
        // doReplay receives the reply bean here, not a comment bean, with the same tap-time
        // position.
        replyTv.setOnClickListener((view)->{
            listener.doReplay(bean,helper.getAdapterPosition());
        });
    }


}
