package com.ky.youke.event;

/**
 * Des：空事件
 */
public class NoUseEvent {
}
