package com.ky.youke.event;

/**
 * Des：显示输入法
 */
public class ShowInputEvent {
}
