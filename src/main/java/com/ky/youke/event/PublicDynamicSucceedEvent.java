package com.ky.youke.event;

/**
 * Des：发布动态成功
 */
public class PublicDynamicSucceedEvent {
}
