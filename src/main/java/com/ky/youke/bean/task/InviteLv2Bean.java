/*
 * Holds one second-level row of the invite list for an expandable adapter. Its children are
 * InviteLv3Bean rows kept by AbstractExpandableItem, getLevel reports 1 and getItemType picks
 * TYPE_LEVEL_2. Every field is set once by the constructor and only read afterwards.
 */
package com.ky.youke.bean.task;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ky.youke.adapter.task.InviteListAdapter;

/**
 * Des：二级邀请
 */
public class InviteLv2Bean extends AbstractExpandableItem<InviteLv3Bean> implements MultiItemEntity {

    private String nickname;
    private String avatar;
    private int uid;
    private int parentId;
    private int levelId;
    private int twonum;

    public InviteLv2Bean(String nickname, String avatar, int uid, int parentId, int levelId, int twonum) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.uid = uid;
        this.parentId = parentId;
        this.levelId = levelId;
        this.twonum = twonum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The adapter reads the count of every expandable row through getOnenum.
     */
    public int getOnenum() {
        // The count comes from twonum; the class has no field named onenum.
        return twonum;
    }

    @Override
    public int getLevel() {
        // A fixed level of 1 places this row one step above its InviteLv3Bean children in the
        // expandable tree.
        return 1;
    }

    @Override
    public int getItemType() {
        return InviteListAdapter.TYPE_LEVEL_2;
    }
}
