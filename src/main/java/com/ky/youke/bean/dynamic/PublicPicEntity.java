/*
 * Cell for a picture grid. The type is one of three constants (picture, add button, URL), and data
 * is an untyped Object that callers must cast by type. setData lets a cell swap its content in
 * place.
 */
package com.ky.youke.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PublicPicEntity implements MultiItemEntity {
    public static final int Pic_TypePic = 0;
    public static final int Pic_TypeAdd = 1;
    public static final int Pic_TypeUrl = 2;

    private Object data;//可以是文字  url
    private int type;

    public PublicPicEntity(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
