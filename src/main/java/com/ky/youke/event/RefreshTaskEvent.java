package com.ky.youke.event;

/**
 * Des：任务数据发生变化，通知去请求意见
 */
public class RefreshTaskEvent {
}
