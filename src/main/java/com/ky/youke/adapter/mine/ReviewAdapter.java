/*
 * Binds review rows in a multi-type list. Item type 0 uses the review row layout, 1 an empty-state
 * layout and 2 a network-state layout. Only type 0 goes through setItemData, so the other two are
 * shown exactly as inflated.
 */
package com.ky.youke.adapter.mine;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.mine.ReviewEntity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class ReviewAdapter extends BaseMultiItemQuickAdapter<ReviewEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public ReviewAdapter(List<ReviewEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_review);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
        }
    }


    /**
     * Looks up the avatar view but sets nothing on it. Its effect is to register the check button,
     * so taps on it reach the adapter's item-child click listener.
     */
    private void setItemData(BaseViewHolder helper, ReviewEntity item) {
        item.getData();
        CircularImageView imgReview = (CircularImageView) helper.getView(R.id.img_review);
        helper.addOnClickListener(R.id.tv_review_check);
    }
}
