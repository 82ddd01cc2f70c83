/*
 * Maps one page of a video list: a list object with current_page, last_page and the video items.
 * There are no constructors, so values arrive by reflection, matched to the field names. Only four
 * item fields have setters: commentnum, is_follow, praisenum and praises, so these are the values
 * that can change on a loaded item without reading it again.
 */
package com.ky.youke.fragment.home_page;

import java.util.List;

/**
 * Des：一页视频
 */
public class VideoPage {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {

        private int current_page;
        private List<DataBean> data;
        private int last_page;

        public int getCurrent_page() {
            return current_page;
        }

        /**
         * This returns the stored list itself, so changes made through it alter this page.
         */
        public List<DataBean> getData() {
            return data;
        }

        public int getLast_page() {
            return last_page;
        }

        /**
         * One video with its author, media and counters. Every field except the four with setters
         * keeps the value it was filled with.
         */
        public static class DataBean {

            private String avatar;
            private int commentnum;
            private String cover;
            private String desc;
            private String file_id;
            private int id;
            private int is_follow;
            private String music_name;
            private String nickname;
            private int praisenum;
            private int praises;
            private String title;
            private int uid;
            private String video;

            public String getAvatar() {
                return avatar;
            }

            public int getCommentnum() {
                return commentnum;
            }

            /**
             * This setter changes only the stored count on this item.
             */
            public void setCommentnum(int commentnum) {
                this.commentnum = commentnum;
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

            public int getIs_follow() {
                return is_follow;
            }

            /**
             * The flag is an int, and it can be rewritten in place on a loaded item.
             */
            public void setIs_follow(int is_follow) {
                this.is_follow = is_follow;
            }

            public String getMusic_name() {
                return music_name;
            }

            public String getNickname() {
                return nickname;
            }

            public int getPraisenum() {
                return praisenum;
            }

            public void setPraisenum(int praisenum) {
                this.praisenum = praisenum;
            }

            public int getPraises() {
                return praises;
            }

            public void setPraises(int praises) {
                this.praises = praises;
            }

            public String getTitle() {
                return title;
            }

            public int getUid() {
                return uid;
            }

            public String getVideo() {
                return video;
            }
        }
    }
}
