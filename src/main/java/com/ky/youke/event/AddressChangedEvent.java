package com.ky.youke.event;

/**
 * Des：地址变更的时候通知
 */
public class AddressChangedEvent {
}
