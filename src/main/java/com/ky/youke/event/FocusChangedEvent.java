/*
 * Describes a follow-state change. The constructor fixes which list type raised it, and the
 * affected user's uid and a refresh flag are set afterwards. The refresh flag starts true, and
 * publicUid stays 0 until it is set.
 */
package com.ky.youke.event;

/**
 * Des：关注事件状态变化
 */
public class FocusChangedEvent {

    private int type;//0,用户列表关注；1，动态列表关注

    private int publicUid;//需要改变关注状态的用户uid

    private boolean isNeedRefresh = true;//是否需要重新刷新请求最新数据

    public FocusChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }


    public int getPublicUid() {
        return publicUid;
    }

    public void setIsNeedRefresh(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    public boolean getIsNeedRefresh() {
        return isNeedRefresh;
    }

    public void setPublicUid(int publicUid) {
        this.publicUid = publicUid;
    }
}
