/*
 * Drives a three-level invitation tree in one RecyclerView, where level-1 and level-2 rows can
 * expand and level-3 rows are leaves. convert dispatches on item type and casts the item to the
 * matching bean. It then loads the avatar through the shared Glide loader, using the stored
 * context. Tapping an expandable row calls the base adapter's expand or collapse at that row's
 * current position. That call inserts or removes its sub-items and rebinds the row, so the arrow
 * icon follows the bean's expanded flag.
 */
package com.ky.youke.adapter.task;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.task.InviteLv1Bean;
import com.ky.youke.bean.task.InviteLv2Bean;
import com.ky.youke.bean.task.InviteLv3Bean;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class InviteListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;
    /**
     * These are item-type keys. A bean must report one of them from getItemType, or convert binds
     * nothing for it.
     */
    public static final int TYPE_LEVEL_1 = 0;
    public static final int TYPE_LEVEL_2 = 1;
    public static final int TYPE_INVITE = 2;

    private GlideImageLoader imageLoader = new GlideImageLoader();

    public InviteListAdapter(List<MultiItemEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(TYPE_LEVEL_1, R.layout.item_invite_lv1);
        addItemType(TYPE_LEVEL_2, R.layout.item_invite_lv2);
        addItemType(TYPE_INVITE, R.layout.item_invite_lv3);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
            case TYPE_LEVEL_1:
                setLv1Data(holder, item);
                break;
            case TYPE_LEVEL_2:
                setLv2Data(holder, item);
                break;
            case TYPE_INVITE:
                setLv3Data(holder, item);
                break;
        }

    }

    private void setLv1Data(BaseViewHolder holder, MultiItemEntity data) {
        // The cast relies on each type-0 item being an InviteLv1Bean; any other class reporting
        // type 0 throws ClassCastException here.
        InviteLv1Bean lv1 = (InviteLv1Bean) data;
        String nickname = lv1.getNickname();
        String avatar = lv1.getAvatar();
        int onenum = lv1.getOnenum();
        CircularImageView img = (CircularImageView) holder.getView(R.id.icon_item_invite_lv1);
        imageLoader.displayImage(context, avatar, img);

        // Shows the down arrow while the row's children are open and the other icon while they are
        // folded.
        holder.setImageResource(R.id.up2down_item_invite_lv1, lv1.isExpanded() ? R.drawable.down : R.drawable.more);
        // The count is the number followed by 人, so onenum 5 shows as 5人.
        holder.setText(R.id.tv_UserName_item_invite_lv1, "" + nickname).setText(R.id.tv_count_item_invite_lv1, onenum + "人");
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not at bind time, because expanding or
            // collapsing rows above can shift this row since it was bound.
            int pos = holder.getAdapterPosition();
            if (lv1.isExpanded()) {
                collapse(pos);
            } else {
                expand(pos);
            }
        });
    }

    private void setLv2Data(BaseViewHolder holder, MultiItemEntity data) {
        InviteLv2Bean lv2 = (InviteLv2Bean) data;
        String nickname = lv2.getNickname();
        String avatar = lv2.getAvatar();
        int onenum = lv2.getOnenum();
        CircularImageView img = (CircularImageView) holder.getView(R.id.icon_item_invite_lv2);
        imageLoader.displayImage(context, avatar, img);

        holder.setImageResource(R.id.up2down_item_invite_lv1, lv2.isExpanded() ? R.drawable.down : R.drawable.more);
        holder.setText(R.id.tv_UserName_item_invite_lv2, "" + nickname).setText(R.id.tv_count_item_invite_lv2, onenum + "人");
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (lv2.isExpanded()) {
                collapse(pos);
            } else {
                expand(pos);
            }
        });
    }

    private void setLv3Data(BaseViewHolder holder, MultiItemEntity data) {
        // Leaf rows get no click listener, so a tap on them triggers nothing from this adapter.
        InviteLv3Bean lv3 = (InviteLv3Bean) data;
        String nickname = lv3.getNickname();
        String avatar = lv3.getAvatar();
        int thrnum = lv3.getThrnum();
        CircularImageView img = (CircularImageView) holder.getView(R.id.icon_item_invite_lv3);
        imageLoader.displayImage(context, avatar, img);
        holder.setText(R.id.tv_UserName_item_invite_lv3, "" + nickname).setText(R.id.tv_count_item_invite_lv3, thrnum + "人");

    }
}
