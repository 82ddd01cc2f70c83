package com.ky.youke.event;

/**
 * Des：订单发生改变
 */
public class OrderChangedEvent {
}
