/*
 * Two callbacks with no arguments, for the success and for the failure of an accept.
 */
package com.ky.youke.listener;

/**
 * Des：领取任务结果弹窗的按钮回调
 */
public interface AcceptTaskListener {
    void acceptSucceed();

    void acceptFaild();
}
