/*
 * Holds one page of video comments as read from the server's answer: a code, then a ListBean with
 * current_page, last_page, total and the rows. Each DataBean is one comment: its id, the author's
 * uid, nickname and avatar, the content, dates, and the fabulous_num and is_fabulous values.
 */
package com.ky.youke.fragment.home_page.bean;

import java.util.List;

/**
 * Des：一页视频评论
 */
public class ViewoCommentPage {

    private int code;
    private ListBean list;

    public int getCode() {
        return code;
    }

    public ListBean getList() {
        return list;
    }

    public static class ListBean {

        private int current_page;
        /**
         * One entry per comment on this page, in the order the answer lists them.
         */
        private List<DataBean> data;
        private int last_page;
        private int total;

        public int getCurrent_page() {
            return current_page;
        }

        public List<DataBean> getData() {
            return data;
        }

        public int getLast_page() {
            return last_page;
        }

        public int getTotal() {
            return total;
        }

        public static class DataBean {

            private String avatar;
            private String content;
            private String dates;
            private int fabulous_num;
            private int id;
            private int is_fabulous;
            private String nickname;
            private int uid;

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }

            public String getDates() {
                return dates;
            }

            public int getFabulous_num() {
                return fabulous_num;
            }

            /**
             * This and setIs_fabulous are the only setters. A row's fabulous_num and is_fabulous
             * can change in place after loading, while every other field stays as parsed.
             */
            public void setFabulous_num(int fabulous_num) {
                this.fabulous_num = fabulous_num;
            }

            public int getId() {
                return id;
            }

            public int getIs_fabulous() {
                return is_fabulous;
            }

            public void setIs_fabulous(int is_fabulous) {
                this.is_fabulous = is_fabulous;
            }

            public String getNickname() {
                return nickname;
            }

            public int getUid() {
                return uid;
            }
        }
    }
}
