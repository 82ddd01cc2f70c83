/*
 * Pairs a MyTaskListBean with a row kind for a multi-type list adapter. getItemType returns the
 * constructor's type, expected to be item, empty or network.
 */
package com.ky.youke.bean.task;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MyTaskListEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty =1 ;
    public static final int type_network = 2;

    private int type;
    private MyTaskListBean data;

    public MyTaskListEntity(int type, MyTaskListBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public MyTaskListBean getData() {
        return data;
    }

}
