/*
 * Read-only pair of a user's avatar and username; it has no setters.
 */
package com.ky.youke.bean.dynamic;

/**
 * Des：给动态点赞的用户
 */
public class DynamicZanBean {

    private String avatar;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }
}
