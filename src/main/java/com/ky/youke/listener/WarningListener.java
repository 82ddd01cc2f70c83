/*
 * doSure hands back an amount string with the confirmation; doCancle takes nothing.
 */
package com.ky.youke.listener;

/**
 * Des：提示弹窗的确定和取消
 */
public interface WarningListener {
    void doSure(String amount);

    void doCancle();
}
