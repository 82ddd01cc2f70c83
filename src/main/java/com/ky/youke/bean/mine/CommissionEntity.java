/*
 * Couples a CommissionBean with a row kind so a multi-type adapter can choose between item, empty
 * and network layouts. getItemType simply returns the stored type.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CommissionEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private CommissionBean data;

    public CommissionEntity(int type, CommissionBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public CommissionBean getData() {
        return data;
    }

}
