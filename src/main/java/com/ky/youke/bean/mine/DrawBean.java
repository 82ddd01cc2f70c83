/*
 * Read-only withdrawal record: addtime, content and money as Strings, and an int status. It
 * implements MultiItemEntity only so that a multi-type adapter can hold it directly.
 */
package com.ky.youke.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Des：提现记录
 */
public class DrawBean implements MultiItemEntity {

    private String addtime;
    private String content;
    private String money;
    private int status;

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The list has a single row layout, type 0.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
