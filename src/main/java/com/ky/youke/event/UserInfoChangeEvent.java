package com.ky.youke.event;

/**
 * Des：用户信息发生了修改
 */
public class UserInfoChangeEvent {
}
