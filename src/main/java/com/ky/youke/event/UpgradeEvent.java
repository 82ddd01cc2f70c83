package com.ky.youke.event;

/**
 * Des：应用升级适配
 */
public class UpgradeEvent {
}
