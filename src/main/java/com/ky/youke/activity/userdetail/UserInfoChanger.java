/*
 * Offers a static follow call, postFollow, taking a subscribe flag and a user id.
 */
package com.ky.youke.activity.userdetail;

public class UserInfoChanger {
    public static void postFollow(boolean isSubscribe, int uid) {
    }
}
