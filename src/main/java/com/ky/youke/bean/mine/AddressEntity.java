/*
 * Pairs a row kind with an AddressBean so a multi-type list adapter can choose a layout.
 * getItemType returns whatever type was passed to the constructor, normally one of the three
 * constants.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AddressEntity implements MultiItemEntity {

    public static final int type_address = 0;
    public static final int type_empty = 1;
    public static final int type_network = 2;

    private int type;
    private AddressBean data;

    public AddressEntity(int type, AddressBean data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public AddressBean getData() {
        return data;
    }

}
