package com.ky.youke.event;

/**
 * Des：退出登录
 */
public class LogoutEvent {
}
