package com.ky.youke.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row for a multi-type list. data is untyped, so readers must cast it according to type. The five
 * constants must stay distinct.
 */
public class DynamicEntity implements MultiItemEntity {
    public static final int type_dynamic = 0;
    public static final int type_focus_dynamic = 1;
    public static final int type_empty = 2;
    public static final int type_network = 3;
    public static final int type_fans_dynamic = 4;
    private int type;
    private Object data;//可以是一个dynamic  也可以是空布局

    public DynamicEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
