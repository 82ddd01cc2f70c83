/*
 * One order-list row for a multi-type adapter: getItemType returns the stored type, and getData
 * returns the payload as Object for the caller to cast.
 */
package com.ky.youke.bean.mall.order;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Des：订单列表的一行，type 0 头部（OrderListHeaderBean），1 商品（OrderListGoodsBean），
 * 2 底部（OrderListFooterBean），3 空，4 网络错误
 */
public class OrderEntity implements MultiItemEntity {

    private int type;
    private Object data;

    public OrderEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
