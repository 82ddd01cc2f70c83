package com.ky.youke.event;

/**
 * Des：退出
 */
public class CloseActivityEvent {
}
