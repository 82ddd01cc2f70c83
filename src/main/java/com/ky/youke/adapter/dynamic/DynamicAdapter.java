/*
 * Binds a mixed feed into one RecyclerView, picking a layout from each DynamicEntity's item type:
 * types 0, 1 and 4 share item_dynamic, type 2 uses item_empty and type 3 uses item_network.
 * convert sends each row to a setter that casts the entity's payload to the bean for that type
 * (DynamicBean for posts, FocusDynamicBean for followed users and fans) and fills the shared
 * layout, hiding the post-only parts for user rows. The viewer's own id is read once from SpUtils
 * at construction and compared with each post's author. Taps are not handled here; each setter
 * registers child views so the host's item-child click listener receives them.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.DynamicBean;
import com.ky.youke.bean.dynamic.DynamicEntity;
import com.ky.youke.bean.dynamic.FocusDynamicBean;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.Utils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseMultiItemQuickAdapter<DynamicEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    /**
     * Stays -1 when nothing is stored under "id", so the follow button then shows on every post
     * unless a post's uid is also -1.
     */
    private int myuid = -1;

    public DynamicAdapter(List<DynamicEntity> data, Context context) {
        super(data);
        this.context = context;
        // Types 0, 1 and 4 reuse one layout, but holders are pooled by item type, so a holder
        // bound as a user row is only ever rebound as the same kind of user row, never as a post.
        addItemType(0, R.layout.item_dynamic);
        addItemType(1, R.layout.item_dynamic);
        addItemType(2, R.layout.item_empty);
        addItemType(3, R.layout.item_network);
        addItemType(4, R.layout.item_dynamic);
        // Read once here; every later bind compares against this cached value.
        myuid = (int) SpUtils.get(context, "id", -1);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicEntity item) {
        int type = item.getItemType();
        // There is no default, so any other type binds nothing. Types 2 and 3 reach setters with
        // empty bodies, so those rows show their layouts unchanged.
        switch (type) {
            case 0://动态
                setDynamicData(helper, item);
                break;
            case 1://关注的动态
                setFocusDynamicData(helper, item);
                break;
            case 3://网络错误
                setNetWorkData(helper, item);
                break;
            case 2:
                setEmptyData(helper, item);
                break;
            case 4://粉丝
                setFansDynamicData(helper, item);
                break;

        }
    }

    /**
     * 粉丝列表
     *
     * @param helper
     * @param item
     */
    private void setFansDynamicData(BaseViewHolder helper, DynamicEntity item) {
        // Type-4 entities must carry a FocusDynamicBean, or this cast throws ClassCastException.
        FocusDynamicBean bean = (FocusDynamicBean) item.getData();
        String nickName = bean.getNickname();
        String headUrl = bean.getAvatar();
        helper.setText(R.id.tv_item_xiangzhi_userName, "" + nickName);
        CircularImageView circularImageView = helper.getView(R.id.item_dynamic_userIcon);
        imageLoader.displayImage_round(context, headUrl, circularImageView);
        helper.setText(R.id.tv_flow, "关注");
        helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_flowed);
        helper.setTextColor(R.id.tv_flow, Color.parseColor("#F5503E"));
        int is_follow = bean.getIs_follow();
        // Only the value 1 counts as followed. 0 or any other value shows the follow prompt with
        // the unfollowed background and the accent color.
        if (is_follow == 1) {  //已关注，表示互相关注
            helper.setText(R.id.tv_flow, "已关注");
            helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_flowed);
            helper.setTextColor(R.id.tv_flow, context.getResources().getColor(R.color.c6));
        } else {//没有关注
            helper.setText(R.id.tv_flow, "关注");
            helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_unflow);
            helper.setTextColor(R.id.tv_flow, Color.parseColor("#F5503E"));
        }

        // The fan row reuses the post layout, so the image grid, text, location, time and
        // comment/like bar are hidden, leaving only the avatar, the name and the follow button.
        helper.getView(R.id.nineGrid_item_dynamic).setVisibility(View.GONE);
        helper.getView(R.id.tv_item_dynamic_content).setVisibility(View.GONE);
        helper.getView(R.id.ll_address_name).setVisibility(View.GONE);
        helper.getView(R.id.tv_item_dynamic_time).setVisibility(View.GONE);
        helper.getView(R.id.ll_discuss_like).setVisibility(View.GONE);

        // Registering the avatar and the follow button routes their taps to the host's child click
        // listener, which tells them apart by view id.
        helper.addOnClickListener(R.id.item_dynamic_userIcon);
        helper.addOnClickListener(R.id.tv_flow);
    }

    /**
     * 添加关注数据
     *
     * @param helper
     * @param item
     */
    private void setFocusDynamicData(BaseViewHolder helper, DynamicEntity item) {
        // Type-1 rows are users who are already followed, so the button is set to the followed
        // label and background without checking any flag.
        FocusDynamicBean bean = (FocusDynamicBean) item.getData();
        String nickName = bean.getNickname();
        String headUrl = bean.getAvatar();
        helper.setText(R.id.tv_item_xiangzhi_userName, "" + nickName);
        CircularImageView circularImageView = helper.getView(R.id.item_dynamic_userIcon);
        imageLoader.displayImage_round(context, headUrl, circularImageView);
        helper.setText(R.id.tv_flow, "已关注");
        helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_flowed);
        helper.setTextColor(R.id.tv_flow, Color.parseColor("#FFFFFF"));


        // Same trimming as the fan row: only the avatar, the name and the follow button stay
        // visible.
        helper.getView(R.id.nineGrid_item_dynamic).setVisibility(View.GONE);
        helper.getView(R.id.tv_item_dynamic_content).setVisibility(View.GONE);
        helper.getView(R.id.ll_address_name).setVisibility(View.GONE);
        helper.getView(R.id.tv_item_dynamic_time).setVisibility(View.GONE);
        helper.getView(R.id.ll_discuss_like).setVisibility(View.GONE);

        helper.addOnClickListener(R.id.tv_flow);
        helper.addOnClickListener(R.id.item_dynamic_userIcon);

    }

    /**
     * 空数据
     */
    private void setEmptyData(BaseViewHolder helper, DynamicEntity item) {


    }

    /**
     * 网络错误
     */
    private void setNetWorkData(BaseViewHolder helper, DynamicEntity item) {

    }

    /**
     * 动态数据
     */
    private void setDynamicData(BaseViewHolder helper, DynamicEntity item) {
        // Type-0 entities must carry a DynamicBean.
        DynamicBean bean = (DynamicBean) item.getData();
        String content = bean.getText();
        String address = bean.getLocation();
        int uid = bean.getUid();
        String nickName = bean.getUsername();
        int zannum = bean.getPraisenum();
        int pinNum = bean.getComment();
        bean.getReport();
        String headUrl = bean.getAvatar();
        int isLike = bean.getPraise();
        int isFlow = bean.getFollow();
        String time = bean.getTime();
        List<String> details = bean.getPhoto();

        CircularImageView circularImageView = helper.getView(R.id.item_dynamic_userIcon);
        imageLoader.displayImage_round(context, headUrl, circularImageView);

        //是不是自己
        if (myuid == uid) {
            // The viewer's own posts hide the follow button. For example, myuid 12 with uid 12
            // hides it, and uid 13 shows it. Both branches set visibility, so a recycled holder
            // never keeps the previous row's state.
            helper.setVisible(R.id.tv_flow, false);
        } else {
            helper.setVisible(R.id.tv_flow, true);
            //是否关注
            if (isFlow == 1) {
                // isFlow 1 means already following; any other value shows the follow prompt.
                helper.setText(R.id.tv_flow, "已关注");
                helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_flowed);
                helper.setTextColor(R.id.tv_flow, context.getResources().getColor(R.color.c6));
            } else {
                helper.setText(R.id.tv_flow, "关注");
                helper.setBackgroundRes(R.id.tv_flow, R.drawable.bg_unflow);
                helper.setTextColor(R.id.tv_flow, Color.parseColor("#F5503E"));
            }
        }

        //内容图片
        NineGridView nineGridView = helper.getView(R.id.nineGrid_item_dynamic);
        // Limits the grid to nine cells and sets the gap between them on every bind.
        nineGridView.setMaxSize(9);
        nineGridView.setGridSpacing(11);
        // A null or empty photo list hides the grid. Otherwise each URL becomes one ImageInfo used
        // for both the thumbnail and the full-size preview, so three URLs yield three cells, each
        // opening its own image when tapped.
        if (details != null && details.size()>0) {
            nineGridView.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0; i<details.size(); i++){
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(details.get(i));
                info.setBigImageUrl(details.get(i));
                imageInfo.add(info);
            }
            // The click adapter gives each cell a tap that opens the library's preview; it is
            // built with the base adapter's mContext rather than the context field.
            NineGridViewClickAdapter nineGridViewClickAdapter = new NineGridViewClickAdapter(mContext, imageInfo);
            nineGridView.setAdapter(nineGridViewClickAdapter);
        } else {
            nineGridView.setVisibility(View.GONE);
        }
        //是否点赞
        if (isLike == 1) {
            helper.setImageResource(R.id.img_item_dynamic_like, R.drawable.praise_fill);
            helper.setTextColor(R.id.tv_item_dynamic_like, Color.parseColor("#F5503E"));
        } else {
            helper.setImageResource(R.id.img_item_dynamic_like, R.drawable.praise);
            helper.setTextColor(R.id.tv_item_dynamic_like, Color.parseColor("#787878"));
        }
        TextView textView = helper.getView(R.id.tv_item_dynamic_content);
        // A null or empty text hides the content view. Its text is only set further down when
        // non-empty, so any stale text left in a recycled holder stays hidden along with the view.
        if (content != null && !content.equals("")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        LinearLayout addressLayout = helper.getView(R.id.ll_address_name);

        // A null or empty location hides the address row. For a null location the text below still
        // becomes "null", but it sits inside the hidden row.
        if (address != null && !address.equals("")){
            addressLayout.setVisibility(View.VISIBLE);
        }else {
            addressLayout.setVisibility(View.GONE);
        }
        // Prefixing with "" makes the comment and like counts strings, so setText shows them as
        // text instead of treating the int as a string resource id; a null name or time prints as
        // "null".
        helper.setText(R.id.tv_item_xiangzhi_userName, "" + nickName)
                .setText(R.id.tv_item_dynamic_time, "" + time)
                .setText(R.id.tv_address_name, "" + address)
                .setText(R.id.tv_item_dynamic_discuss, "" + pinNum)
                .setText(R.id.tv_item_dynamic_like, "" + zannum);

        // This uses the same emptiness test as the visibility check above, so emoji conversion
        // only runs on text that is actually shown.
        if (!TextUtils.isEmpty(content)){
            helper.setText(R.id.tv_item_dynamic_content, Utils.unicode2Emoji(content));
        }

        // Taps on the avatar, the follow button, the comment area and the like area all reach the
        // host's child click listener.
        helper.addOnClickListener(R.id.item_dynamic_userIcon)
                .addOnClickListener(R.id.tv_flow)
                .addOnClickListener(R.id.ll_item_dynamic_discuss)
                .addOnClickListener(R.id.ll_item_dynamic_like);

    }


}
