/*
 * Binds a mixed list of goods cards and placeholder rows to a RecyclerView, choosing each row's
 * layout from the entity's item type: 0 is a goods card, 1 the empty layout and 2 the no-network
 * layout. Only goods cards get data and a click target, while placeholders show their layout
 * unchanged. When the list sits in a grid, a span lookup gives placeholders two spans and goods
 * one, so in a two-column grid a placeholder fills a whole row.
 */
package com.ky.youke.adapter.mall;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mall.GoodsBean;
import com.ky.youke.bean.mall.GoodsEntity;
import com.ky.youke.utils.GlideImageLoader;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsListAdapter extends BaseMultiItemQuickAdapter<GoodsEntity, BaseViewHolder> {

    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public GoodsListAdapter(List<GoodsEntity> data, Context context) {
        super(data);
        this.context = context;
        // These type numbers must match what each GoodsEntity returns from getItemType, because
        // both convert and the span lookup switch on the same values.
        addItemType(0, R.layout.item_goods);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsEntity item) {
        switch (item.getItemType()) {
            case 0:
                setGoodsData(helper, item);
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    private void setGoodsData(BaseViewHolder helper, GoodsEntity item) {
        GoodsBean data = item.getData();
        String title = data.getTitle();
        String price = data.getPrice();
        String img = data.getImage();
        ImageView img_item_goods = helper.getView(R.id.img_item_goods);
        // Every goods card loads its picture through the one loader instance held by the adapter,
        // using the context passed to the constructor.
        imageLoader.displayImage(context, img, img_item_goods);
        helper.setText(R.id.tv_item_goods_name, title + "")
                .setText(R.id.tv_item_goods_price, "¥" + price);

        // Registers the card root as a child click, so taps reach the screen through the adapter's
        // child-click listener with the row position, from which the GoodsEntity can be read.
        helper.addOnClickListener(R.id.item_goods);

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is only installed for grid layouts, since other layout managers already give
        // each row the full width.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) recyclerView.getLayoutManager());
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // 空数据与无网络项占满一行
                    switch (type) {
                        case 0:
                            return 1;
                        case 1:
                        case 2:
                            // Two spans fill the row only when the grid has two columns; in a
                            // three-column grid a placeholder would take two of the three.
                            return 2;
                        default:
                            return 1;
                    }
                }
            });
        }
    }
}
