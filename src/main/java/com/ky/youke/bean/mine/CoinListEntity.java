/*
 * Wraps a CoinListItemBean together with a row kind for a multi-type adapter. getItemType returns
 * the constructor's type, which is expected to be item, empty or network.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CoinListEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private CoinListItemBean data;

    public CoinListEntity(int type, CoinListItemBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public CoinListItemBean getData() {
        return data;
    }
}
