/*
 * List row for a multi-type adapter. getItemType returns the type fixed at construction, which
 * selects a dynamic, empty or network layout. getData returns the stored bean, and nothing checks
 * that it matches the type.
 */
package com.ky.youke.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class UserCenterEntity implements MultiItemEntity {
    public static final int type_dynamic = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;
    private int type;
    private UserCenterDynamicBean data;

    public UserCenterEntity(int type, UserCenterDynamicBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public UserCenterDynamicBean getData() {
        return data;
    }
}
