package com.ky.youke.event;

/**
 * Des：登录成功后，某些页面需要刷新数据
 */
public class LoginSuccessEvent {
}
