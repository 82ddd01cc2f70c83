/*
 * Lists invited members for the commission screen: each type-0 row shows the member's avatar,
 * nickname and invitation count. Types 1 and 2 select the empty and no-network layouts with no
 * data bound. Avatars load through the adapter's own Glide-based loader using the constructor's
 * context.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.mine.CommissionBean;
import com.ky.youke.bean.mine.CommissionEntity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

/**
 * 佣金
 */
public class CommissionAdapter extends BaseMultiItemQuickAdapter<CommissionEntity, BaseViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public CommissionAdapter(List<CommissionEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_commission);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommissionEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
            case 1:
                break;
            case 2:
                break;
        }

    }

    private void setItemData(BaseViewHolder helper, CommissionEntity item) {
        CommissionBean data = item.getData();

        CircularImageView img_item_commission = helper.getView(R.id.img_item_commission);
        // The avatar comes from a public field and the nickname from a getter, and both need
        // getUserInfo to return non-null, otherwise binding throws a NullPointerException.
        imageLoader.displayImage(context,data.getUserInfo().avatar,img_item_commission);

        helper.setText(R.id.tv_item_commission_name, data.getUserInfo().getNickname())
                .setText(R.id.tv_item_commission_count, "此会员邀请人数和：" + data.getInvitationNum() + "人");

        helper.addOnClickListener(R.id.item_commission);
    }

}
