/*
 * Carries a payment outcome flag. The constructor sets it and the setter can change it afterwards.
 */
package com.ky.youke.event;

/**
 * Des：支付结果
 */
public class CheckIsPayEvent {
    /**
     * The initializer true is always replaced, since the only constructor assigns the field.
     */
    boolean payResult = true;

    public CheckIsPayEvent(boolean payResult) {
        this.payResult = payResult;
    }

    public boolean isPayResult() {
        return payResult;
    }

    public void setPayResult(boolean payResult) {
        this.payResult = payResult;
    }
}
