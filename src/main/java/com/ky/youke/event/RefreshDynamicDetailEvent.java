/*
 * Carries an int type code that is fixed at construction and exposed only through getType.
 */
package com.ky.youke.event;

/**
 * Des：在动态详情界面如果动态发生了变化就通知动态列表做更新
 * @type:0,联系方式被复制
 */
public class RefreshDynamicDetailEvent {
    private int type;

    public RefreshDynamicDetailEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
