/*
 * Row for a multi-type goods list. getItemType returns the type fixed at construction, which
 * selects a goods, empty or network layout. The GoodsBean can be replaced through setData without
 * changing the type.
 */
package com.ky.youke.bean.mall;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GoodsEntity implements MultiItemEntity {
    public static final int type_goods = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;
    private int type;
    private GoodsBean data;

    public GoodsEntity(int type, GoodsBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public GoodsBean getData() {
        return data;
    }

    public void setData(GoodsBean data) {
        this.data = data;
    }
}
