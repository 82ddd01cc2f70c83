/*
 * Read-only profile snapshot: nickname, avatar, unique_id, levelName, money as a String, and a
 * nested share object. Neither class has setters, and share stays null if it was never filled, so
 * check getShare() for null before reading its url.
 */
package com.ky.youke.bean.mine;

/**
 * Des：用户信息
 */
public class UserMsgBean {

    private String avatar;
    private String levelName;
    private String money;
    private String nickname;
    private ShareBean share;
    private String unique_id;

    public String getAvatar() {
        return avatar;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMoney() {
        return money;
    }

    public String getNickname() {
        return nickname;
    }

    public ShareBean getShare() {
        return share;
    }

    public String getUnique_id() {
        return unique_id;
    }

    /**
     * Share settings: sharetitle, desc, reminder text and url, all Strings.
     */
    public static class ShareBean {

        private String desc;
        private String reminder;
        private String sharetitle;
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getReminder() {
            return reminder;
        }

        public String getSharetitle() {
            return sharetitle;
        }

        public String getUrl() {
            return url;
        }
    }
}
