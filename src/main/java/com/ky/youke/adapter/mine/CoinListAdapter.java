/*
 * Shows a list of records, each with a route text, a time and an amount, using type 0 rows. Types
 * 1 and 2 select the empty and no-network layouts, and no data is bound to them. Each record row
 * also reports taps on its root as a child click.
 */
package com.ky.youke.adapter.mine;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ky.youke.R;
import com.ky.youke.bean.mine.CoinListEntity;
import com.ky.youke.bean.mine.CoinListItemBean;

import java.util.List;

/**
 * 金币
 */
public class CoinListAdapter extends BaseMultiItemQuickAdapter<CoinListEntity, BaseViewHolder> {


    public CoinListAdapter(List<CoinListEntity> data) {
        super(data);
        addItemType(0, R.layout.item_coin);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinListEntity item) {
        switch (item.getItemType()) {
            case 0:
                seItemData(helper, item);
                break;
            case 1:
                break;
            case 2:
                break;
        }

    }

    /**
     * Each value is appended to "", so a null field shows as "null". The amount is shown exactly
     * as received, with no sign or currency symbol added.
     */
    private void seItemData(BaseViewHolder helper, CoinListEntity item) {
        CoinListItemBean data = item.getData();
        String route = data.getRoute();
        String money = data.getMoney();
        String addtime = data.getAddtime();
        helper.setText(R.id.tv_item_coin_name, route + "")
                .setText(R.id.tv_item_coin_time, addtime + "")
                .setText(R.id.tv_item_coin_money, money + "");

        // The row root is the only click target, reached through the adapter's child-click
        // listener.
        helper.addOnClickListener(R.id.item_coin);
    }

}
