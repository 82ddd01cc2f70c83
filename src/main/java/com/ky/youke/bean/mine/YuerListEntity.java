/*
 * Wraps a YuerListItemBean with a row kind so a multi-type adapter can pick an item, empty or
 * network layout. getItemType returns the stored type unchanged.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class YuerListEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private YuerListItemBean data;

    public YuerListEntity(int type, YuerListItemBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public YuerListItemBean getData() {
        return data;
    }
}
