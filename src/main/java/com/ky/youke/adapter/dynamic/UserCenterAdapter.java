/*
 * Binds a user's own posts into a list with three row types: the constructor maps types 0, 1 and 2
 * to the post, empty and network-error layouts, and convert fills only type 0, so the other two
 * rows keep their layouts as inflated. For a post row, setDynamicData reads the entity's bean,
 * loads the avatar and photo grid, and switches the praise icon and the content and location views
 * by the bean's values. It then sets the texts and registers child clicks on the follow button,
 * comment area and like area, which the owning screen receives through the base adapter's
 * child-click listener.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.UserCenterDynamicBean;
import com.ky.youke.bean.dynamic.UserCenterEntity;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCenterAdapter extends BaseMultiItemQuickAdapter<UserCenterEntity, BaseViewHolder> {
    /**
     * One loader is shared by every row and used for the round avatar.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private Context context;

    /**
     * The numbers registered here must match what UserCenterEntity.getItemType returns, because
     * the base adapter picks the layout by that value.
     */
    public UserCenterAdapter(List<UserCenterEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_dynamic);//动态
        addItemType(1, R.layout.item_empty);//空数据
        addItemType(2, R.layout.item_network);//网络错误
    }

    @Override
    protected void convert(BaseViewHolder holder, UserCenterEntity item) {
        // Types 1 and 2 need no binding because their layouts carry no per-item data.
        switch (item.getItemType()) {
            case 0:
                setDynamicData(holder, item);
                break;
        }
    }

    /**
     * 设置动态数据
     */
    private void setDynamicData(BaseViewHolder holder, UserCenterEntity item) {


        // A type 0 row is expected to carry a bean; it is used without a null check.
        UserCenterDynamicBean userCenterDynamicBean = item.getData();

        String text = userCenterDynamicBean.getText();
        String location = userCenterDynamicBean.getLocation();
        userCenterDynamicBean.getUid();
        String username = userCenterDynamicBean.getUsername();
        int praisenum = userCenterDynamicBean.getPraisenum();

        int comment = userCenterDynamicBean.getComment();
        userCenterDynamicBean.getReport();
        String avatar = userCenterDynamicBean.getAvatar();
        int praise = userCenterDynamicBean.getPraise();
        userCenterDynamicBean.getFollow();
        String time = userCenterDynamicBean.getTime();
        List<UserCenterDynamicBean.PhotoBean> photo = userCenterDynamicBean.getPhoto();

        //头像
        CircularImageView userIcon = holder.getView(R.id.item_dynamic_userIcon);
        // The avatar is loaded on every bind, so a recycled holder never keeps the previous row's
        // picture.
        imageLoader.displayImage_round(context, avatar, userIcon);
        //关注按钮
        holder.setVisible(R.id.tv_flow, false);

        //多图显示
        NineGridView nineGridView = holder.getView(R.id.nineGrid_item_dynamic);

        // The grid is set up again on every bind because recycled holders reuse the same view: at
        // most nine cells with a spacing of 11.
        nineGridView.setMaxSize(9);
        nineGridView.setGridSpacing(11);//间距
        // photo must not be null. An empty list hides the grid with GONE so it takes no space.
        // Otherwise each photo's getV() value is used as both thumbnail and full-size URL, e.g.
        // three photos give three ImageInfo entries with matching thumbnail and big URLs.
        if (photo.size() > 0) {
            nineGridView.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0; i < photo.size(); i++) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(photo.get(i).getV());
                info.setBigImageUrl(photo.get(i).getV());
                imageInfo.add(info);
            }
            // mContext is the base adapter's own context field, not the one passed to this
            // constructor.
            nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
        } else {
            nineGridView.setVisibility(View.GONE);
        }
        //点赞icon
        if (praise == 1) {//点赞
            // A praise value of 1 means the viewer has praised the post and gets the filled icon
            // and highlight color; any other value gets the outline icon and grey. Both branches
            // set icon and color, so a recycled row never keeps the last post's state.
            holder.setImageResource(R.id.img_item_dynamic_like, R.drawable.praise_fill);
            holder.setTextColor(R.id.tv_item_dynamic_like, Color.parseColor("#F5503E"));
        } else {//未点赞
            holder.setImageResource(R.id.img_item_dynamic_like, R.drawable.praise);
            holder.setTextColor(R.id.tv_item_dynamic_like, Color.parseColor("#787878"));
        }
        //动态内容
        TextView itemContent = holder.getView(R.id.tv_item_dynamic_content);
        // The content view is hidden when the text is null or empty, but its text is still
        // assigned below.
        if (text != null && !text.equals("")) {
            itemContent.setVisibility(View.VISIBLE);
        } else {
            itemContent.setVisibility(View.GONE);
        }

        //动态位置
        LinearLayout llAddress = holder.getView(R.id.ll_address_name);
        // The same null-or-empty rule hides the location row. In the text assignments below, name,
        // time, location and counts have an empty string appended, so a null value shows as the
        // word null instead of throwing, while the content goes through Utils.unicode2Emoji.
        if (location != null && !location.equals("")) {
            llAddress.setVisibility(View.VISIBLE);
        } else {
            llAddress.setVisibility(View.GONE);
        }
        //开始进行赋值
        //用户昵称
        holder.setText(R.id.tv_item_xiangzhi_userName, username + "")
                //动态时间
                .setText(R.id.tv_item_dynamic_time, time + "")
                //动态内容
                .setText(R.id.tv_item_dynamic_content, Utils.unicode2Emoji(text))
                //描点位置地址
                .setText(R.id.tv_address_name, location + "")
                //评论数据
                .setText(R.id.tv_item_dynamic_discuss, comment + "")
                //点赞数据
                .setText(R.id.tv_item_dynamic_like, praisenum + "");
        //进行监听事件
        holder.addOnClickListener(R.id.tv_flow)
                .addOnClickListener(R.id.ll_item_dynamic_discuss)
                .addOnClickListener(R.id.ll_item_dynamic_like);

    }


}
