/*
 * Carries a TaskCenterBean and a row kind so a multi-type adapter can choose an item, empty or
 * network layout. getItemType returns that stored kind.
 */
package com.ky.youke.bean.task;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TaskCenterEntity implements MultiItemEntity {

    public static final int type_item = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private TaskCenterBean data;

    public TaskCenterEntity(int type, TaskCenterBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public TaskCenterBean getData() {
        return data;
    }
}
