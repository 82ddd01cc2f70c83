package com.ky.youke.event;

/**
 * Des：删除动态
 */
public class DeleteDynamicEvent {
}
