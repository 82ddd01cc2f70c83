/*
 * Read-only entry holding invitationNum, tuid and a nested userInfo object.
 */
package com.ky.youke.bean.mine;

/**
 * Des：佣金记录
 */
public class CommissionBean {

    private int invitationNum;
    private int tuid;
    private UserInfoBean userInfo;

    public int getInvitationNum() {
        return invitationNum;
    }

    public int getTuid() {
        return tuid;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Nested user details: avatar is a public field read directly, while nickname is read through
     * its getter.
     */
    public static class UserInfoBean {

        public String avatar;
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}
