/*
 * Carries no data, and its sole member is an empty instance method.
 */
package com.ky.youke.event;

/**
 * Des：是否显示小点
 */
public class TipChangeEvent {
    public void TipChangeEvent() {
    }
}
