/*
 * Holds one third-level invite row, a leaf under InviteLv2Bean with no children of its own. Its
 * fields are fixed by the constructor.
 */
package com.ky.youke.bean.task;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ky.youke.adapter.task.InviteListAdapter;

/**
 * Des：三级邀请
 */
public class InviteLv3Bean implements MultiItemEntity {

    private String nickname;
    private String avatar;
    private int uid;
    private int parentId;
    private int levelId;
    private int thrnum;

    public InviteLv3Bean(String nickname, String avatar, int uid, int parentId, int levelId, int thrnum) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.uid = uid;
        this.parentId = parentId;
        this.levelId = levelId;
        this.thrnum = thrnum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getThrnum() {
        return thrnum;
    }

    @Override
    public int getItemType() {
        // The adapter picks this row's layout by TYPE_INVITE, not by a separate level-3 constant.
        return InviteListAdapter.TYPE_INVITE;
    }
}
