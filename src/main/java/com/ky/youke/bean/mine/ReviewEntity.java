/*
 * Attaches a row kind to a ReviewItemBean for a multi-type list adapter. getItemType returns the
 * constructor's type, normally one of the item, empty or network constants.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ReviewEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private ReviewItemBean data;

    public ReviewEntity(int type, ReviewItemBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public ReviewItemBean getData() {
        return data;
    }
}
