/*
 * Shows the users who liked a post as a grid of cells, each with an avatar and a name. Type-1 and
 * type-2 rows use the empty and network-error placeholder layouts. Only type 0 is bound, so
 * placeholders show their layouts unchanged. When attached to a GridLayoutManager, the adapter
 * installs a span lookup so each placeholder takes seven spans and each user cell takes one.
 */
package com.ky.youke.adapter.dynamic;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.bean.dynamic.DynamaicZanEntity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

public class DynamicZanAdapter extends BaseMultiItemQuickAdapter<DynamaicZanEntity, BaseViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public DynamicZanAdapter(List<DynamaicZanEntity> data, Context context) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_dynamic_zan);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamaicZanEntity item) {
        int type = item.getItemType();
        switch (type) {
            case 0:
                setItemData(helper, item);
                break;
        }
    }

    /**
     * 数据展示
     */
    private void setItemData(BaseViewHolder helper, DynamaicZanEntity item) {
        // getData() must be non-null for type-0 entities, since both fields are read from it.
        String nickName = item.getData().getUsername();
        String headUrl = item.getData().getAvatar();
        CircularImageView circularImageView = helper.getView(R.id.item_dynamicZan_icon);
        imageLoader.displayImage_(context, headUrl, circularImageView);
        helper.setText(R.id.item_dynamicZan_nickName, nickName);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The lookup is installed after super runs, so it is the one in effect for the grid.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manger = recyclerView.getLayoutManager();
        // Other layout managers get no lookup, so these span sizes only apply to grids.
        if (manger instanceof GridLayoutManager){
            ((GridLayoutManager) manger).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Each position is mapped to its item type. For example, an empty placeholder
                    // (type 1) returns 7 and fills a whole row of a seven-column grid, while a
                    // user cell returns 1.
                    int  type = getItemViewType(i);
                    switch (type){
                        case 1:
                        case 2:
                            return 7;
                        case 0:
                        default:
                            return 1;

                    }
                }
            });
        }
    }
}
