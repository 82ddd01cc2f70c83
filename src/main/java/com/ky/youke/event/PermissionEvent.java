/*
 * Carries one boolean chosen at construction. The initializer false is always overwritten.
 */
package com.ky.youke.event;

/**
 * Des：权限设置事件
 */
public class PermissionEvent {
    private boolean isSetting = false;//true，第一次点击拒绝并不再提示，设置；false，第一次点击拒绝，再次弹窗

    public PermissionEvent(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public boolean isSetting() {
        return isSetting;
    }
}
