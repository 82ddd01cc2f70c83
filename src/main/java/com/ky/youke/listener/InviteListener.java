/*
 * A single callback, weixin_invite, with no arguments.
 */
package com.ky.youke.listener;

/**
 * Des：邀请好友
 */
public interface InviteListener {
    void weixin_invite();
}
