/*
 * Carries one int type code that is set at construction and read through getType.
 */
package com.ky.youke.event;

/**
 * Des：刷新钱包数据和收支明细
 * type:0，没有四个任务；1，有四个任务
 */
public class WalletChangeEvent {
    private int type;

    public WalletChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
