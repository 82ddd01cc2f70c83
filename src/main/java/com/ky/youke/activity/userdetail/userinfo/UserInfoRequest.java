/*
 * Holds the parsed answer for a user's home page. It carries one data object with the user's
 * profile, a page of their videos and a list of their posts. The nested classes hold fields behind
 * getters. Only video and post items have setters: for praise and praisenum, and on videos also
 * commentNum. Those values can therefore change on a loaded item, while everything else stays as
 * received.
 */
package com.ky.youke.activity.userdetail.userinfo;

import java.io.Serializable;
import java.util.List;

/**
 * Des：用户主页的数据：用户信息、作品、动态
 */
public class UserInfoRequest {

    /**
     * Nothing in this class assigns data; only a getter is shown.
     */
    private UserWholeInfo data;

    public UserWholeInfo getData() {
        return data;
    }

    public static class UserWholeInfo {

        /**
         * Profile of the user whose page this is.
         */
        private UserInfo userInfo;
        /**
         * Videos come with paging numbers; dynamic carries only its item list.
         */
        private UserVideoPage videoList;
        private UserDynamicPage dynamic;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public UserVideoPage getVideoList() {
            return videoList;
        }

        public UserDynamicPage getDynamic() {
            return dynamic;
        }

        /**
         * Serializable, so a UserInfo can be put into Intent extras or a Bundle as it is.
         */
        public static class UserInfo implements Serializable {

            private String avatar;
            private int fans_num;
            /**
             * follow is kept as a String, while the counts beside it are ints.
             */
            private String follow;
            private int follow_num;
            private String level_name;
            private String nickname;
            private int praise_num;
            private int sex;
            private int uid;
            private String unique_id;

            public String getAvatar() {
                return avatar;
            }

            public int getFans_num() {
                return fans_num;
            }

            public String getFollow() {
                return follow;
            }

            public int getFollow_num() {
                return follow_num;
            }

            public String getLevel_name() {
                return level_name;
            }

            public String getNickname() {
                return nickname;
            }

            public int getPraise_num() {
                return praise_num;
            }

            public int getSex() {
                return sex;
            }

            public int getUid() {
                return uid;
            }

            public String getUnique_id() {
                return unique_id;
            }
        }

        /**
         * Besides the items, holds current_page, last_page and per_page as sent.
         */
        public static class UserVideoPage {

            private int current_page;
            private List<UserVideo> data;
            private int last_page;
            private int per_page;

            public int getCurrent_page() {
                return current_page;
            }

            public List<UserVideo> getData() {
                return data;
            }

            public int getLast_page() {
                return last_page;
            }

            public int getPer_page() {
                return per_page;
            }

            /**
             * Serializable like UserInfo, so one video can be passed to another screen as an
             * extra.
             */
            public static class UserVideo implements Serializable {

                /**
                 * commentNum has a setter, so a shown count can be updated without reloading the
                 * page.
                 */
                private int commentNum;
                private String cover;
                private String desc;
                private String file_id;
                private int id;
                private String music;
                private String nickname;
                /**
                 * praise and praisenum are separate ints, and each can be set on a loaded item.
                 */
                private int praise;
                private int praisenum;
                private String video;

                public int getCommentNum() {
                    return commentNum;
                }

                public void setCommentNum(int commentNum) {
                    this.commentNum = commentNum;
                }

                public String getCover() {
                    return cover;
                }

                public String getDesc() {
                    return desc;
                }

                public String getFile_id() {
                    return file_id;
                }

                public int getId() {
                    return id;
                }

                public String getMusic() {
                    return music;
                }

                public String getNickname() {
                    return nickname;
                }

                public int getPraise() {
                    return praise;
                }

                public void setPraise(int praise) {
                    this.praise = praise;
                }

                public int getPraisenum() {
                    return praisenum;
                }

                public void setPraisenum(int praisenum) {
                    this.praisenum = praisenum;
                }

                public String getVideo() {
                    return video;
                }
            }
        }

        public static class UserDynamicPage {

            private List<UserDynamic> data;

            public List<UserDynamic> getData() {
                return data;
            }

            /**
             * Unlike UserVideo and UserInfo, it is not Serializable, so it cannot go into an extra
             * as it is.
             */
            public static class UserDynamic {

                private int age;
                private String avatar;
                private int comment;
                private int commentNum;
                /**
                 * date and time are both kept as strings exactly as received.
                 */
                private String date;
                private int del;
                private int follow;
                private int id;
                private String location;
                private String name;
                /**
                 * Each photo is a PhotoBean holding one string in v.
                 */
                private List<PhotoBean> photo;
                /**
                 * Like on videos, praise and praisenum here have setters, so they can change in
                 * place.
                 */
                private int praise;
                private int praisenum;
                private int report;
                private int sex;
                private int state;
                private String text;
                private String time;
                /**
                 * type and state are plain ints, kept as they arrive.
                 */
                private int type;
                private int uid;
                private String username;

                public int getAge() {
                    return age;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getComment() {
                    return comment;
                }

                public int getCommentNum() {
                    return commentNum;
                }

                public String getDate() {
                    return date;
                }

                public int getDel() {
                    return del;
                }

                public int getFollow() {
                    return follow;
                }

                public int getId() {
                    return id;
                }

                public String getLocation() {
                    return location;
                }

                public String getName() {
                    return name;
                }

                public List<PhotoBean> getPhoto() {
                    return photo;
                }

                public int getPraise() {
                    return praise;
                }

                public void setPraise(int praise) {
                    this.praise = praise;
                }

                public int getPraisenum() {
                    return praisenum;
                }

                public void setPraisenum(int praisenum) {
                    this.praisenum = praisenum;
                }

                public int getReport() {
                    return report;
                }

                public int getSex() {
                    return sex;
                }

                public int getState() {
                    return state;
                }

                public String getText() {
                    return text;
                }

                public String getTime() {
                    return time;
                }

                public int getType() {
                    return type;
                }

                public int getUid() {
                    return uid;
                }

                public String getUsername() {
                    return username;
                }

                /**
                 * Wraps one photo string; v is its only field.
                 */
                public static class PhotoBean {

                    private String v;

                    public String getV() {
                        return v;
                    }
                }
            }
        }
    }
}
