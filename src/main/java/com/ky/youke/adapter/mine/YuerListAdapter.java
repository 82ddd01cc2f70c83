/*
 * Shows rows of route, time and amount taken from each entity's nested bean, using layout type 0
 * for data rows. Types 1 and 2 are empty-state and network-state placeholders that get no binding.
 * A tap on the row container goes to the adapter's item-child click listener.
 */
package com.ky.youke.adapter.mine;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mine.YuerListEntity;
import com.ky.youke.bean.mine.YuerListItemBean;

import java.util.List;

public class YuerListAdapter extends BaseMultiItemQuickAdapter<YuerListEntity, BaseViewHolder> {

    public YuerListAdapter(List<YuerListEntity> data) {
        super(data);
        addItemType(0, R.layout.item_yuer);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, YuerListEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
        }
    }


    private void setItemData(BaseViewHolder helper, YuerListEntity item) {
        YuerListItemBean data = item.getData();
        String consumption = data.getConsumption();
        String route = data.getRoute();
        String add_time = data.getAdd_time();
        // Prefixing an empty string turns a null field into the text "null" rather than passing
        // null to setText.
        helper.setText(R.id.tv_item_yuer_name, "" + route)
                .setText(R.id.tv_item_yuer_time, "" + add_time)
                .setText(R.id.tv_item_yuer_money, "" + consumption);
        helper.addOnClickListener(R.id.item_yuer);
    }
}
