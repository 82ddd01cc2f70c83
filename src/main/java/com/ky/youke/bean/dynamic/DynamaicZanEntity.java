/*
 * List row for a multi-type adapter. The type given to the constructor is returned by getItemType
 * so the adapter can pick a layout, and getData returns the bean unchanged. Nothing checks that
 * the type matches the data.
 */
package com.ky.youke.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DynamaicZanEntity implements MultiItemEntity {
    public static final int type_zan = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;
    private int type;
    private DynamicZanBean data;

    public DynamaicZanEntity(int type, DynamicZanBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public DynamicZanBean getData() {
        return data;
    }
}
